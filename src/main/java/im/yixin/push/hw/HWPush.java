/*
 * Decides whether Huawei push can be used by checking the installed com.huawei.hwid package
 * version once per process, and runs token registration through one lazily built HmsConnection.
 * register stores the listener in a static field and calls connect. When apiClient.b() returns
 * false, connect queues a token request and calls apiClient.a(). The queue is drained by the
 * no-argument a() override that the connection registers on the client builder. Receiver hands
 * each token to the stored TokenListener and cancels the notification named in extras for open and
 * button-click events.
 */
package im.yixin.push.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.e;

import java.util.ArrayList;
import java.util.List;

import im.yixin.util.log.Logger;

/**
 * 华为推送
 */

public class HWPush {

    /**
     * Null until the first isHmsAvailable call, then holds the cached answer, so the package is
     * looked up at most once per process.
     */
    @SuppressWarnings("StaticVariable")
    private static Boolean hmsAvailable;

    /**
     * Returns true only when com.huawei.hwid is installed with versionCode at least 20400300; any
     * exception from the lookup, such as the one thrown for a missing package, yields false.
     */
    private static boolean checkHmsVersion(Context context) {
        boolean available = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", PackageManager.GET_INSTRUMENTATION);
            if (packageInfo.versionCode >= 20400300) {
                available = true;
            }
        } catch (Throwable e) {
            // not installed or not readable: treated as unavailable
        }
        return available;
    }

    /**
     * Later calls return the cached answer even if the package is installed or upgraded after the
     * first check.
     */
    public static boolean isHmsAvailable(Context context) {
        if (hmsAvailable != null) {
            return hmsAvailable == true;
        }

        hmsAvailable = checkHmsVersion(context);

        return hmsAvailable == true;
    }

    /**
     * Replaces any earlier listener; the client is built only on the first call, so the context
     * passed then is the one the connection keeps.
     */
    public static void register(Context context, TokenListener listener) {
        tokenListener = listener;
        getClient(context).connect();
    }

    @SuppressWarnings("StaticVariable")
    private static HmsConnection client;
    private static TokenListener tokenListener;

    /**
     * Created without locking, so callers are expected to use it from one thread.
     */
    private static HmsConnection getClient(Context context) {
        if (client == null) {
            client = new HmsConnection(context);
        }
        return client;
    }


    public interface TokenListener {
        void onTokenReceived(Context context, String token);
    }

    /**
     * Implements both listener interfaces so it can pass itself to the builder; actions queued
     * while not connected wait in pendingActions until the no-argument a() runs.
     */
    private static final class HmsConnection
            implements com.huawei.hms.api.c.b, com.huawei.hms.api.c.c {

        /**
         * Type 1 requests a token and type 2 deletes the token held in payload;
         * flushPendingActions ignores any other type.
         */
        private static class PendingAction {
            private int type;
            private Object payload;
        }

        private final List<PendingAction> pendingActions = new ArrayList<>();
        private final com.huawei.hms.api.c apiClient;

        private HmsConnection(Context context) {
            // Passes this object as both listener types, so the a() overrides below are wired to
            // this client.
            this.apiClient = new com.huawei.hms.api.c.a(context)
                    .a(com.huawei.hms.support.api.push.a.a)
                    .a((com.huawei.hms.api.c.b) this)
                    .a((com.huawei.hms.api.c.c) this)
                    .a();
        }

        /**
         * The request is queued before apiClient.a() is called, so it is already in the list when
         * a flush runs.
         */
        private void connect() {
            if (!this.apiClient.b()) {
                Logger.info("HWPush", "not connected");
                queueTokenRequest();
                this.apiClient.a();
                return;
            }
            requestToken();
        }

        private void requestToken() {
            Logger.debug("HWPush", "getToken");
            // The callback ignores its result, so the only shown path that delivers a token to
            // TokenListener is Receiver's a(Context, String, Bundle).
            com.huawei.hms.support.api.push.a.b.a(this.apiClient).a(new com.huawei.hms.support.api.b.d<e>() {
                @Override
                public void a(e result) {
                }
            });
        }

        private void deleteToken(String token) {
            Logger.debug("HWPush", "deleteToken");
            com.huawei.hms.support.api.push.a.b.a(this.apiClient, token);
        }

        private void queueTokenRequest() {
            PendingAction action = new PendingAction();
            // 1: request token
            action.type = 1;
            enqueue(action);
        }

        private void enqueue(PendingAction action) {
            synchronized (this.pendingActions) {
                pendingActions.add(action);
            }
        }

        /**
         * Copies and clears the queue under the lock, then runs the actions outside it, so
         * requestToken never runs while holding the lock and actions added meanwhile wait for the
         * next flush.
         */
        private void flushPendingActions() {
            List<PendingAction> actions = new ArrayList<>();
            synchronized (this.pendingActions) {
                actions.addAll(this.pendingActions);
                this.pendingActions.clear();
            }
            for (PendingAction action : actions) {
                switch (action.type) {
                    case 1:
                        requestToken();
                        break;
                    case 2:
                        // 2: delete the token held in payload
                        deleteToken((String) action.payload);
                        break;
                }
            }
        }


        @Override
        public void a() {
            Logger.debug("HWPush", "onConnected");
            this.flushPendingActions();
        }

        @Override
        public void a(int reason) {
            // Only logs; queued actions stay in the list.
            Logger.debug("HWPush", "onConnectionSuspended: reason " + reason);
        }

        @Override
        public void a(@NonNull com.huawei.hms.api.b result) {
            // Only logs result.a(); queued actions are neither run nor discarded, so they wait for
            // a later flush.
            Logger.debug("HWPush", "onConnectionFailed: result " + result.a());
        }
    }

    public static final class Receiver extends PushReceiver {

        @Override
        public void a(Context context, String token, Bundle extras) {
            // extras is read without a null check, so a null Bundle throws here.
            String belongId = extras.getString("belongId");
            Logger.info("HWPush", "onToken: token " + token + " belongId " + belongId);
            // With no listener registered yet, the token is only logged.
            if (tokenListener != null) {
                tokenListener.onTokenReceived(context, token);
            }
        }

        @Override
        public boolean a(Context context, byte[] msg, Bundle extras) {
            try {
                // Decoding errors are caught and printed, and the method returns false in every
                // case.
                String content = new String(msg, "UTF-8");
                Logger.info("HWPush", "onPushMsg: msg " + content);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }


        @Override
        public void a(Context context, PushReceiver.a event, Bundle extras) {
            // Only open and button-click events cancel a notification; a missing or zero
            // pushNotifyId cancels nothing. super.a still runs for every event type.
            if (PushReceiver.a.NOTIFICATION_OPENED.equals(event)
                    || PushReceiver.a.NOTIFICATION_CLICK_BTN.equals(event)) {
                int notifyId = extras.getInt("pushNotifyId", 0);
                String msg = extras.getString("pushMsg");
                if (notifyId != 0) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(notifyId);
                }

                Logger.info("HWPush", "onEvent.Notify: msg " + msg);
            }
            super.a(context, event, extras);
        }


        @Override
        public void a(Context context, boolean pushState) {
            try {
                Logger.info("HWPush", "onPushState: state " + pushState);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
