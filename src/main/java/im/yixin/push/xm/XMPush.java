/*
 * Checks once per process whether the com.xiaomi.xmsf package is installed at versionCode 105 or
 * later, and registers with Xiaomi push through the SDK. Registration also passes an adapter that
 * forwards SDK log lines to the app Logger. register and setClickListener store listeners in
 * static fields that Receiver reads when its callbacks run, so a later call replaces the earlier
 * listener. Receiver turns a register result into a token, null on failure, and passes a clicked
 * notification's string to the click listener.
 */
package im.yixin.push.xm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.c;
import com.xiaomi.mipush.sdk.d;
import com.xiaomi.mipush.sdk.e;

import java.util.List;

import im.yixin.util.log.Logger;

/**
 * 小米推送
 */

public final class XMPush {
    @SuppressWarnings("StaticVariable")
    private static Boolean xmAvailable;

    /**
     * A null PackageInfo or any exception from the lookup yields false.
     */
    private static boolean checkXmsfVersion(Context context) {
        boolean available = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", PackageManager.GET_SERVICES);
            available = packageInfo != null && packageInfo.versionCode >= 105;
        } catch (Throwable e) {
            // not installed or not readable: treated as unavailable
        }
        return available;
    }

    /**
     * Later calls return the cached answer without checking the package again.
     */
    public static boolean isXmAvailable(Context context) {
        if (xmAvailable != null) {
            return xmAvailable == true;
        }

        xmAvailable = checkXmsfVersion(context);

        return xmAvailable == true;
    }

    /**
     * The context is not used; only the listener is stored.
     */
    public static void setClickListener(Context context, NotificationClickListener listener) {
        clickListener = listener;
    }

    /**
     * The listener is set before the SDK calls, so Receiver can find it when a result is
     * delivered.
     */
    public static void register(Context context, RegisterListener listener) {
        registerListener = listener;
        c.a(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        com.xiaomi.mipush.sdk.b.a(context, logger);
    }

    public static void unregister(Context context) {
        c.j(context);
    }

    public interface RegisterListener {
        void onRegisterResult(Context context, String token);
    }

    public interface NotificationClickListener {
        void onNotificationClicked(Context context, String uri);
    }

    @SuppressWarnings("StaticVariable")
    private static RegisterListener registerListener;
    @SuppressWarnings("StaticVariable")
    private static NotificationClickListener clickListener;

    public static final class Receiver extends PushMessageReceiver {
        @Override
        public void onNotificationMessageClicked(Context context, e message) {
            Logger.debug("XMPush", "onNotificationMessageClicked");
            // The value from message.c() is passed on as is; with no listener the click is only
            // logged.
            String text = message.c();
            if (clickListener != null) {
                clickListener.onNotificationClicked(context, text);
            }
        }


        @Override
        public void onReceiveRegisterResult(Context context, d result) {
            // Example: command "register", arguments ["abc"], code 0 gives token "abc"; the same
            // with code 5 gives null. Null or empty arguments also give null, and any other
            // command never reaches the listener.
            String command = result.a();
            List<String> arguments = result.b();
            String token = null;
            if (arguments != null && arguments.size() > 0) {
                token = arguments.get(0);
            }
            long code = result.c();
            if ("register".equals(command)) {
                if (code != 0) {
                    token = null;
                }
                Logger.debug("XMPush", "onReceiveRegisterResult: code " + code + " token " + token);
                if (registerListener != null) {
                    registerListener.onRegisterResult(context, token);
                }
            }
        }
    }

    /**
     * Forwards both SDK log forms, with and without a Throwable, to Logger.debug.
     */
    private static final com.xiaomi.a.a.c.a logger = new com.xiaomi.a.a.c.a() {
        @Override
        public void a(String s, Throwable throwable) {
            Logger.debug("XMPush", "log: content " + s + " tr " + throwable);
        }

        @Override
        public void a(String s) {
            Logger.debug("XMPush", "log: content " + s);
        }
    };
}
