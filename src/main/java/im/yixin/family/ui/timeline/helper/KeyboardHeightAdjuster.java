/*
 * Shrinks an activity's first content child to the visible window height while the soft keyboard
 * covers part of the screen, and restores full screen height when it goes away. Each adjuster
 * listens for global layouts on that view and recomputes the height on every pass. A static
 * registry holds one adjuster per activity. register attaches an adjuster and unregister detaches
 * its listener, so the two calls are meant to be paired around the activity's life.
 */
package im.yixin.family.ui.timeline.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import im.yixin.util.display.DensityUtil;

import java.util.Map;

public class KeyboardHeightAdjuster implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Keyed by the activity's toString. A second register for the same activity is ignored, and
     * unregister without register does nothing.
     */
    private static Map<String, KeyboardHeightAdjuster> registry = new ArrayMap<>();

    public static void register(Activity host) {
        final String key = host.toString();
        if (!registry.containsKey(key)) {
            registry.put(key, new KeyboardHeightAdjuster(host));
        }
    }

    public static void unregister(Activity host) {
        final String key = host.toString();
        if (registry.containsKey(key)) {
            KeyboardHeightAdjuster adjuster = registry.get(key);
            adjuster.removeLayoutListener();
            registry.remove(key);
        }
    }

    private View contentView;
    private int screenHeight;
    private ViewGroup.LayoutParams contentParams;
    private Rect visibleFrame = new Rect();
    private boolean firstLayout = true;
    private int lastVisibleHeight;

    private KeyboardHeightAdjuster(Activity host) {
        // Needs the content view already set, because the first child of android.R.id.content is
        // used as the view to resize.
        ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        // The view's own params object is kept, so setting its height and then calling
        // requestLayout resizes the view.
        contentParams = contentView.getLayoutParams();
        screenHeight = DensityUtil.getScreenHeight(host);
    }

    private void removeLayoutListener() {
        // API 16 renamed the remove method, so older versions call the older name.
        if (Build.VERSION.SDK_INT >= 16) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    private void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        // Layout passes are ignored until the visible height first equals the screen height.
        // Adjusting starts only after that full-height reading.
        if (firstLayout) {
            if (visibleHeight != screenHeight) {
                return;
            }

            firstLayout = false;
        }

        if (visibleHeight != lastVisibleHeight) {
            // Example with a 1920 px screen: visible 1100 gives a diff of 820, which is above 480,
            // so the height becomes 1100. Visible 1800 gives a diff of 120, so the height is set
            // back to 1920.
            int diff = screenHeight - visibleHeight;
            // 高度变化超过屏幕的四分之一时，认为是软键盘弹出
            if (diff > screenHeight / 4) { // 软件盘弹出
                contentParams.height = screenHeight - diff;
            } else { // 软键盘消失
                contentParams.height = screenHeight;
            }

            contentView.requestLayout();
            // requestLayout causes another global layout pass, and this guard keeps that pass from
            // requesting layout again for an unchanged height.
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        // Measured from the content view's top down to the bottom of the visible display frame.
        return visibleFrame.bottom - contentView.getTop();
    }

    @Override
    public void onGlobalLayout() {
        adjustLayout();
    }
}
