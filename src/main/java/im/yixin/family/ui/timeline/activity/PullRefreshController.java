/*
 * Works out the overlay state for a pull-to-refresh list and pushes it to one optional
 * ViewStateListener. Pull and push distances and the scroll state each set their own alpha factor,
 * the start of a refresh or load sets a third, and the listener always receives the smallest of
 * the three. The refreshing and loadingMore flags are set from outside and together decide whether
 * the overlay is enabled. Each notify method checks for a null listener, so state gathered before
 * setListener is kept and can be pushed later by refreshAll.
 */
package im.yixin.family.ui.timeline.activity;

import im.yixin.family.ui.base.ptr.SuperSwipeRefreshLayout;
import im.yixin.family.ui.timeline.helper.ScrollDispatcher;

/**
 * 蒙层控制器
 */
public class PullRefreshController implements SuperSwipeRefreshLayout.PullDownListener, SuperSwipeRefreshLayout.LoadMoreListener, ScrollDispatcher.ScrollCallback {

    private int scrollOffset;               // 列表滚动偏移
    private float pullAlpha = 1.0f;         // 手指拖动透明度
    private float scrollAlpha = 1.0f;       // 列表滚动透明度
    private float busyAlpha = 1.0f;         // 列表刷新透明度
    private boolean refreshing;             // 列表下拉刷新
    private boolean loadingMore;            // 列表上拉加载
    private ViewStateListener listener;     // 视图状态监听器

    /**
     * 设置状态监听
     */
    public void setListener(ViewStateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置刷新参数
     */
    public void refreshAll() {
        // Pushes offset, overlay enabled state and alpha to the listener together, for example right
        // after setListener.
        notifyOffset();
        notifyRefreshing();
        notifyAlpha();
    }

    /**
     * 设置滚动偏移
     */
    private void notifyOffset() {
        if (listener != null) {
            listener.setOffset(scrollOffset);
        }
    }

    /**
     * 设置蒙层事件
     */
    private void notifyRefreshing() {
        if (listener != null) {
            // The overlay stays enabled while either flag is set.
            listener.setOverlayEnabled(refreshing || loadingMore);
        }
    }

    /**
     * 设置蒙层透明度
     */
    private void notifyAlpha() {
        if (listener != null) {
            // The lowest factor wins: with scrollAlpha 1.0, pullAlpha 0.5 and busyAlpha 1.0 the
            // listener gets 0.5, and it only gets 1.0 once all three are back to 1.0.
            float pa = Math.min(Math.min(scrollAlpha, pullAlpha), busyAlpha);
            listener.setAlpha(pa);
        }
    }

    @Override
    public void onRefresh() {
        // No notify happens here, so the dimmed value reaches the listener only on the next
        // notifyAlpha call, for example from a distance or scroll state change.
        busyAlpha = 0.5f;
    }

    @Override
    public void onLoadMore() {
        busyAlpha = 0.5f;
    }

    @Override
    public void onPullReleased(boolean triggered, boolean refreshing) {
        // busyAlpha is restored only when the release neither triggered a refresh nor finds one
        // running; a triggered release leaves it as onRefresh set it.
        if (!triggered && !refreshing) {
            busyAlpha = 1.0f;
            notifyAlpha();
        }
    }

    @Override
    public void onPushReleased(boolean triggered, boolean loadingMore) {
        if (!triggered && !loadingMore) {
            busyAlpha = 1.0f;
            notifyAlpha();
        }
    }

    @Override
    public void onPositionChanged(float percent, float ratio, int pullDownDistance) {

    }

    @Override
    public void onPullEnable(boolean enable) {

    }

    @Override
    public void onPushEnable(boolean enable) {

    }

    @Override
    public void onPullDistance(int offset) {
        scrollOffset = offset;
        // Any nonzero offset, of either sign, dims this factor to 0.5; only an offset of exactly 0
        // restores it to 1.0.
        scrollAlpha = (offset == 0) ? 1.0f : 0.5f;
        notifyOffset();
        notifyAlpha();
    }

    @Override
    public void onPushDistance(int distance) {
        // Unlike onPullDistance, the push distance changes only the alpha and leaves scrollOffset
        // as it was.
        scrollAlpha = (distance == 0) ? 1.0f : 0.5f;
        notifyAlpha();
    }

    @Override
    public void onScrollStateChange(int newState) {
        // Every state other than 0 dims this factor to 0.5.
        pullAlpha = (newState == 0) ? 1.0f : 0.5f;
        notifyAlpha();
    }

    public void setRefreshing(boolean refreshing) {
        // The flag is stored and pushed to the listener's overlay state right away.
        this.refreshing = refreshing;
        notifyRefreshing();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyRefreshing();
    }

    /**
     * 蒙层状态回调
     */
    public static interface ViewStateListener {

        /**
         * 透明度
         */
        void setAlpha(float alpha);

        /**
         * Enables or disables the overlay.
         */
        void setOverlayEnabled(boolean enabled);

        /**
         * 滚动偏移
         */
        void setOffset(int offset);

    }

}
