/*
 * Stand-in for the Xiaomi push SDK: registering and unregistering the app. Registering acts as
 * the push service would: it issues a new random registration id and broadcasts the "register"
 * result to the app's PushMessageReceiver. Unregistering has nothing to undo here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

/**
 * The push client's entry points.
 */
public class c {

    /**
     * Registers the app with the push service under its app id and key; the result, with the
     * registration id as its argument, comes to the app's receiver.
     */
    public static void a(Context context, String appId, String appKey) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("message_type", PushMessageReceiver.TYPE_COMMAND)
                .putExtra("key_command", new d("register", Collections.singletonList(regId), 0)));
    }

    /**
     * Unregisters the app from the push service. Does nothing here.
     */
    public static void j(Context context) {
    }
}
