package im.yixin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: calls off the main thread are posted to it.
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast.
     */
    public static void show(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a short toast of a string resource.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /**
     * Same as {@link #show(Context, CharSequence)}.
     */
    public static void showToast(Context context, String text) {
        show(context, text);
    }

    /**
     * Same as {@link #show(Context, int)}.
     */
    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Same as {@link #show(Context, CharSequence)}.
     */
    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    /**
     * Same as {@link #show(Context, int)}.
     */
    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Same as {@link #show(Context, int)}.
     */
    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Same as {@link #show(Context, CharSequence)}.
     */
    public static void showShort(Context context, String text) {
        show(context, text);
    }

    /**
     * Shows a long toast.
     */
    public static void showLong(Context context, String text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    private static void showText(Context context, final CharSequence text, final int duration) {
        // The application context outlives the activity that asked, since the toast may show
        // after a post.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }
}
