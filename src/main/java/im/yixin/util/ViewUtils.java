package im.yixin.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View positions in window coordinates, and view tree helpers.
 */
public class ViewUtils {

    /**
     * Sets the point to the middle of the view's top edge, with y measured from top.
     */
    public static void getPointAbove(View view, int top, Point point) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        point.set(location[0] + view.getWidth() / 2, location[1] - top);
    }

    /**
     * Sets the point to the middle of the view's bottom edge, with y measured from top.
     */
    public static void getPointBelow(View view, int top, Point point) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        point.set(location[0] + view.getWidth() / 2, location[1] + view.getHeight() - top);
    }

    /**
     * Sets the rect to the view's bounds, with y measured from top.
     */
    public static void getViewRect(View view, int top, Rect rect) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        rect.set(location[0], location[1] - top, location[0] + view.getWidth(), location[1] + view.getHeight() - top);
    }

    /**
     * Removes the listener; an observer that is no longer alive has nothing to remove.
     */
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }
}
