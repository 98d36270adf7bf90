package im.yixin.util.display;

import android.content.Context;

import im.yixin.app.AppDelegate;

/**
 * Converts dp to pixels with the app's display density, and reads screen sizes.
 */
public class DensityUtil {

    /**
     * dp to pixels, rounded to the nearest pixel. Uses the app context, so it needs
     * BaseApplication.onCreate to have run.
     */
    public static int dp(float dp) {
        float density = AppDelegate.getAppContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Same as {@link #dp(float)}.
     */
    public static int dpToPx(float dp) {
        return dp(dp);
    }

    /**
     * Same as {@link #dp(float)}.
     */
    public static int dip2px(float dp) {
        return dp(dp);
    }

    /**
     * Same as {@link #dp(float)}.
     */
    public static int dp2px(float dp) {
        return dp(dp);
    }

    /**
     * @return the display width in pixels
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the display height in pixels
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return the system status bar height in pixels, or 0 if the system defines none
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
