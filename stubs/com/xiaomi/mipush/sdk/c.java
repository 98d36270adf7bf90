/*
 * Stand-in for the Xiaomi push SDK: registering and unregistering the app. No push service is
 * here, so neither call does anything and no registration result ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * The push client's entry points.
 */
public class c {

    /**
     * Registers the app with the push service under its app id and key. Does nothing here.
     */
    public static void a(Context context, String appId, String appKey) {
    }

    /**
     * Unregisters the app from the push service. Does nothing here.
     */
    public static void j(Context context) {
    }
}
