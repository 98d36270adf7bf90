/*
 * Builds rectangle backgrounds and pressed-state drawables from colour resources and applies them
 * to views, choosing the platform call that fits the running SDK level. createBackground builds on
 * createStrokedBackground, and getColor resolves every colour resource id.
 */
package im.yixin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.view.View;

/**
 * Drawable帮助类.
 */
public class DrawableUtil {

    /**
     * Read once at class load and compared by isSdkAtLeast.
     */
    private static final int sdkInt = Build.VERSION.SDK_INT;

    public static GradientDrawable createStrokedBackground(Context context, @ColorRes int normalColor, @ColorRes int pressedColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Draws a 2-pixel solid border in the normal colour around a fill in the pressed colour; a
        // zero dash width and gap give a continuous line.
        drawable.setStroke(2, getColor(context, normalColor), 0, 0);
        drawable.setColor(getColor(context, pressedColor));

        return drawable;
    }

    /**
     * Colors are resource ids resolved by getColor; size, when it has at least two entries, gives
     * width then height in pixels.
     */
    public static Drawable createBackground(Context context, int normalColor, int pressedColor, float radius, int[] size) {
        GradientDrawable drawable = createStrokedBackground(context, normalColor, pressedColor);
        drawable.setCornerRadius(radius);
        if (size != null && size.length >= 2) {
            drawable.setSize(size[0], size[1]);
        }

        return drawable;
    }

    public static Drawable createBackground(Context context, int normalColor, int pressedColor, float radius) {
        return createBackground(context, normalColor, pressedColor, radius, null);
    }

    public static Drawable createStateDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed state is added before
        // the normal one.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{0}, normal);
        return stateListDrawable;
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // View.setBackground exists from API 16; older levels use setBackgroundDrawable.
            if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, @ColorRes int resId) {
        // An id of 0 yields colour value 0 without touching resources.
        if (resId == 0) {
            return 0;
        }

        // Context.getColor exists from API 23; older levels go through Resources.
        return isSdkAtLeast(Build.VERSION_CODES.M) ? context.getColor(resId) : context.getResources().getColor(resId);
    }

    private static boolean isSdkAtLeast(int level) {
        return sdkInt >= level;
    }
}
