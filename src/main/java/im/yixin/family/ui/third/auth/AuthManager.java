/*
 * Process-wide singleton that starts a platform login. authenticate checks for an account when
 * binding, swaps in the platform registered for the channel, and then starts that platform's
 * AuthHandler or reports the client as not installed. currentPlatform is the state shared with
 * BaseAuthActivity, which fetches the handler through getCurrentHandler to deliver the callback
 * intent. Requests that callers queue run on a lazily created OkHttpClient.
 */
package im.yixin.family.ui.third.auth;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.third.share.PlatformHelper;
import im.yixin.family.ui.third.share.PlatformRegistry;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share.ThirdPlatform;

public class AuthManager {

    private static AuthManager instance = new AuthManager();
    private ThirdPlatform currentPlatform;
    /**
     * Created on the first enqueue and reused for every later call.
     */
    private OkHttpClient httpClient;

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return instance;
    }

    public AuthHandler getCurrentHandler() {
        return currentPlatform == null ? null : currentPlatform.getAuthHandler();
    }

    public void startAuth(Context context, ShareChannel channel) {
        authenticate(context, channel, false);
    }

    public void startBindAuth(Context context, ShareChannel channel) {
        authenticate(context, channel, true);
    }

    private void authenticate(Context context, ShareChannel channel, boolean bind) {
        // A bind needs a logged-in account. Without one the user gets a toast, and the return
        // comes before prepareHandler, so the current platform stays unchanged.
        if (bind && !SessionManager.getInstance().getCurrentSession().hasAccount()) {
            ToastUtils.show(context, R.string.bind_but_not_authed);
            return;
        }
        prepareHandler(channel);

        // A channel without auth support, or with no registered platform, does nothing here.
        // currentPlatform still points at that platform.
        if (currentPlatform != null && currentPlatform.getChannel().isAuthSupported()) {
            if (currentPlatform.isEnabled()) {
                // The handler is non-null here: ThirdPlatform's constructor throws unless it
                // builds an auth handler for a channel that supports auth, and that was checked
                // above.
                getCurrentHandler().start(context, bind);
            } else {
                PlatformHelper.showNotInstalled(context, currentPlatform);
            }
        }
    }

    private void prepareHandler(ShareChannel channel) {
        // The previous handler is reset before the switch, so a late callback for the old platform
        // finds no listener.
        releaseHandler();
        currentPlatform = PlatformRegistry.getPlatform(channel);
    }

    private void releaseHandler() {
        if (currentPlatform != null) {
            if (getCurrentHandler() != null) {
                getCurrentHandler().reset();
            }
            this.currentPlatform = null;
        }
    }

    public void enqueue(Request request, Callback callback){
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        httpClient.newCall(request).enqueue(callback);
    }
}
