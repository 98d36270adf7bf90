/*
 * Stand-in for the Xiaomi push SDK: the receiver the app extends to get the SDK's events. Of
 * these the stand-in service sends only the "register" result (see c).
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
     * The broadcast that carries an event, its kind under "message_type".
     */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    /**
     * The kind of a command's result, which comes as a {@link d} under "key_command".
     */
    static final int TYPE_COMMAND = 3;

    /**
     * Hands a command's result to {@link #onReceiveRegisterResult}; other broadcasts are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) && intent.getIntExtra("message_type", 0) == TYPE_COMMAND) {
            onReceiveRegisterResult(context, (d) intent.getSerializableExtra("key_command"));
        }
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
