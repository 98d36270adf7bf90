/*
 * Single entry point to two vendor push channels, HWPush and XMPush, covering availability checks,
 * registration, click handling for XMPush notifications and XMPush unregistration. Each call logs
 * under the push tag and then hands the SDK class an anonymous callback. That callback forwards to
 * the caller's listener and skips the forward when the listener is null. The context given to
 * listeners is the one the SDK callback supplies, which may differ from the one passed in.
 */
package im.yixin.push;

import android.content.Context;

import im.yixin.util.log.Logger;
import im.yixin.push.hw.HWPush;
import im.yixin.push.xm.XMPush;

public final class PushFacade {

    public interface PushEnableListener {
        void onToken(Context context, String token);
    }

    public interface PushInitListener {
        void onNotificationClicked(Context context, String message);
    }

    public static boolean isHwEnabled(Context context) {
        return HWPush.isHmsAvailable(context);
    }

    public static boolean isXmEnabled(Context context) {
        return XMPush.isXmAvailable(context);
    }

    public static void enableHwPush(final Context context, final PushEnableListener listener) {
        Logger.log("push", "hwEnable");
        HWPush.register(context, new HWPush.TokenListener() {
            @Override
            public void onTokenReceived(Context receivedContext, String accessToken) {
                if (listener != null) {
                    listener.onToken(receivedContext, accessToken);
                }
            }
        });
    }

    /**
     * The listener receives the message of each clicked notification.
     */
    public static void initXmPush(final Context context, final PushInitListener listener) {
        Logger.log("push", "xmInit");
        XMPush.setClickListener(context, new XMPush.NotificationClickListener() {
            @Override
            public void onNotificationClicked(Context receivedContext, String message) {
                if (listener != null) {
                    listener.onNotificationClicked(receivedContext, message);
                }
            }
        });
    }

    public static void enableXmPush(final Context context, final PushEnableListener listener) {
        Logger.log("push", "xmEnable");
        // The registration response string is passed on to onToken as the token, unchanged.
        XMPush.register(context, new XMPush.RegisterListener() {
            @Override
            public void onRegisterResult(Context receivedContext, String response) {
                if (listener != null) {
                    listener.onToken(receivedContext, response);
                }
            }
        });
    }

    /**
     * Only XMPush has an unregister call in this class; nothing here undoes HWPush registration.
     */
    public static void clearXmPush(Context context) {
        Logger.log("push", "xmClear");
        XMPush.unregister(context);
    }
}
