/*
 * Stand-in for the Huawei push SDK: the receiver the app extends to get the push service's
 * token, messages and events. No push service is here to send any, so the receiver gets none;
 * its callbacks can be called directly.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the push service's token, messages and events.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    /**
     * Events about a notification.
     */
    public enum a {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    /**
     * No push service sends anything here, so a broadcast carries nothing and is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * The push service issued {@code token}.
     */
    public void a(Context context, String token, Bundle extras) {
    }

    /**
     * A pass-through message arrived. Returns whether it was handled.
     */
    public boolean a(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    /**
     * A notification event happened. Does nothing more here.
     */
    public void a(Context context, a event, Bundle extras) {
    }

    /**
     * The push connection's state changed.
     */
    public void a(Context context, boolean pushState) {
    }
}
