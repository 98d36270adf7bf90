/*
 * Stand-in for the Xiaomi push SDK: the receiver the app extends to get the SDK's events. No push
 * service is here to send any, so the receiver gets none; its callbacks can be called directly.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push SDK's events: a clicked notification and command results.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * No push service sends anything here, so a broadcast carries no event and is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * The user clicked the notification of {@code message}.
     */
    public void onNotificationMessageClicked(Context context, e message) {
    }

    /**
     * A "register" command finished with {@code result}.
     */
    public void onReceiveRegisterResult(Context context, d result) {
    }
}
