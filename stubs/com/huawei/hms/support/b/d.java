/*
 * Stand-in for the Huawei push SDK: its log, written through android.util.Log. Both levels are
 * on.
 */
package com.huawei.hms.support.b;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class d {

    private d() {
    }

    /**
     * Whether {@link #a(String, String)} writes. Always true here.
     */
    public static boolean a() {
        return true;
    }

    /**
     * Whether {@link #b(String, String)} and {@link #a(String, String, Throwable)} write. Always
     * true here.
     */
    public static boolean b() {
        return true;
    }

    /**
     * Writes an info line.
     */
    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Writes an error line with a throwable.
     */
    public static void a(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * Writes an error line.
     */
    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
