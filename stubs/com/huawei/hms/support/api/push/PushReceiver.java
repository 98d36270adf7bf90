/*
 * Stand-in for the Huawei push SDK: the receiver the app extends to get the push service's
 * token, messages and events. Of these the stand-in service sends only the token (see a).
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * Receives the push service's token, messages and events.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    /**
     * The broadcast that carries a token, as bytes under "device_token".
     */
    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";

    /**
     * Events about a notification.
     */
    public enum a {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    /**
     * Hands a token broadcast to {@link #a(Context, String, Bundle)}; other broadcasts are
     * ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            a(context, new String(intent.getByteArrayExtra("device_token"), StandardCharsets.UTF_8), intent.getExtras());
        }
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
