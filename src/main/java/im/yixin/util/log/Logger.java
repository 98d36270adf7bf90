package im.yixin.util.log;

import android.util.Log;

/**
 * App log, written through android.util.Log.
 */
public class Logger {

    /**
     * Verbose log.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Debug log.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Same as {@link #debug(String, String)}.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Info log.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Warning log.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Error log.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Error log with the throwable's stack trace.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
