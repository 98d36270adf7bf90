package im.yixin.family.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class LocalActionRouter {

    public static void handleViewAction(Context context, String receiver,
                                        String action, String dataUri) {
        // Intents with any other action are ignored.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (dispatchLocalUri(context, receiver, dataUri)) {
            } else {
            }
        }
    }

    private static boolean dispatchLocalUri(Context context, String receiver, String data) {
        boolean consumed = false;
        boolean invalid = TextUtils.isEmpty(data);
        Uri uri = invalid ? null : Uri.parse(data);
        if (uri != null && uri.isHierarchical() && uri.isAbsolute()) {
            if ("xty".equals(uri.getScheme())) {
                if ("local_actions".equals(uri.getHost())) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments != null && pathSegments.size() != 0) {
                        if ("pushmsg".equals(pathSegments.get(0))) {
                            String payload = uri.getQueryParameter("payload");
                            if (!TextUtils.isEmpty(payload)) {
                                String theReceiver = uri.getQueryParameter("receiver");
                                theReceiver = !TextUtils.isEmpty(theReceiver) ?
                                        theReceiver : receiver;
                                consumed = PushMessageDispatcher
                                        .dispatchPushPayload(context, theReceiver, payload);
                            }
                        }
                    }
                }
            }
        }
        return consumed;
    }

    public static void launchPushMessage(Context context, String receiver, String payload) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("xty");
        uriBuilder.authority("local_actions");
        uriBuilder.appendPath("pushmsg");
        uriBuilder.appendQueryParameter("payload", payload);
        if (!TextUtils.isEmpty(receiver)) {
            uriBuilder.appendQueryParameter("receiver", receiver);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        // The new-task flag lets a non-Activity context, such as a Service, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
