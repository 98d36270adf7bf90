/*
 * Forwards RecyclerView scroll events to registered callbacks, turning each scroll into a toolbar
 * alpha, the vertical offset and the last visible item through ToolbarHelper.
 */
package im.yixin.family.ui.timeline.helper;

import android.support.v7.widget.RecyclerView;

import im.yixin.family.ui.common.status.ToolbarHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 滑动事件分发器
 */

public class ScrollDispatcher extends RecyclerView.OnScrollListener {

    private List<ScrollCallback> listeners = new LinkedList<>();

    /**
     * Passed to ToolbarHelper.computeAlpha together with the current offset; stays 0 until set.
     */
    private int scrollOffset;

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The values are recomputed from the view's own state, so dx and dy are not used.
        float yOffset = ToolbarHelper.getScrollOffset(recyclerView);
        float alpha = ToolbarHelper.computeAlpha(yOffset, scrollOffset);
        int last = ToolbarHelper.getLastVisibleItem(recyclerView);
        // Callbacks must not add or clear listeners here, because the LinkedList iterator would
        // throw ConcurrentModificationException.
        for (ScrollCallback callback : listeners) {
            callback.onPositionChanged(alpha, yOffset, last);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        for (ScrollCallback callback : listeners) {
            callback.onScrollStateChange(newState);
        }
    }

    public void addListener(ScrollCallback callback) {
        listeners.add(callback);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyScrolled(RecyclerView recyclerView) {
        // Lets callers push the current values without a real scroll, for example after
        // setScrollOffset.
        onScrolled(recyclerView, 0, 0);
    }


    /**
     * 滑动时回调
     */
    public static interface ScrollCallback {
        void onPositionChanged(float alpha, float yOffset, int last);

        void onScrollStateChange(int newState);
    }
}
