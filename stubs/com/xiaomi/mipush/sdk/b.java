/*
 * Stand-in for the Xiaomi push SDK: its log settings. The stand-in writes no log, so the logger
 * given is never called.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Log settings of the push client.
 */
public class b {

    /**
     * Sets the logger the SDK writes to. Ignored here.
     */
    public static void a(Context context, com.xiaomi.a.a.c.a logger) {
    }
}
