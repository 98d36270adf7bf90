/*
 * Stand-in for the YX SDK: its log, written to the platform log under the class's name.
 */
package im.yixin.sdk.util;

import android.util.Log;

public final class SDKLogger {

    private SDKLogger() {
    }

    public static void i(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg, Throwable tr) {
        Log.e(clazz.getSimpleName(), msg, tr);
    }
}
