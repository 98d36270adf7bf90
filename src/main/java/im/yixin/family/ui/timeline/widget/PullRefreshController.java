/*
 * Turns the over-scroll bounce events of a RecyclerView into pull-to-refresh and load-more
 * callbacks. The constructor wraps the list in a vertical bounce decorator and registers itself as
 * its update listener. While dragging, onOverScrollUpdate reports the distance and whether a
 * release would pass the 50 dp threshold. During bounce-back it fires a refresh once past the
 * threshold, and when the distance returns to zero it reports release to the edge it came from.
 * topTriggered and bottomTriggered latch each refresh until resetState clears them, and refreshes
 * go to the single OnRefreshListener first and then to each added listener.
 */
package im.yixin.family.ui.timeline.widget;

import android.support.v7.widget.RecyclerView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.ui.base.ptr.SuperSwipeRefreshLayout;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;

import java.util.LinkedList;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

/**
 * 上拉、下拉刷新控制
 */
public class PullRefreshController implements IOverScrollUpdateListener {

    /**
     * Thresholds in pixels; the distance must be strictly greater to count, so exactly 50 dp does
     * not trigger.
     */
    public static final int TOP_TRIGGER_PX = DensityUtil.dpToPx(50);
    public static final int BOTTOM_TRIGGER_PX = DensityUtil.dpToPx(50);

    private boolean topTriggered;
    private boolean topEnabled;
    private boolean bottomTriggered;
    private boolean bottomEnabled;
    /**
     * Remembers which edge the bounce-back started from, so the final zero-progress event knows
     * which side to release.
     */
    private ScrollDirection direction = ScrollDirection.UNKNOWN;
    private YXFPtrLayout.OnRefreshListener refreshListener;
    private List<SuperSwipeRefreshLayout.PullDownListener> topListeners;
    private List<SuperSwipeRefreshLayout.LoadMoreListener> bottomListeners;

    /**
     * Instances are made only through create.
     */
    private PullRefreshController(RecyclerView recyclerView) {
        VerticalOverScrollBounceEffectDecorator swipeListener = new VerticalOverScrollBounceEffectDecorator(
                new RecyclerViewOverScrollDecorAdapter(recyclerView), 3f, 1f, -1f);
        swipeListener.setOverScrollUpdateListener(this);
    }

    public void setRefreshListener(YXFPtrLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    // state 1: dragging at the top, 2: dragging at the bottom, 3: bouncing back
    @Override
    public void onOverScrollUpdate(IOverScrollDecor decor, int state, float swipeProgress) {
        // Bottom movement arrives with negative progress, so the absolute value is used; -80.6
        // becomes 80.
        int progressPx = (int) Math.abs(swipeProgress);
        switch (state) {
            case 2:
                notifyBottomProgress(progressPx);
                // notifyBottomPull goes silent once bottomTriggered is set, so the release hint
                // stops after a load starts.
                notifyBottomPull(progressPx > BOTTOM_TRIGGER_PX);
                break;

            case 1:
                notifyTopProgress(progressPx);
                notifyTopPull(progressPx > TOP_TRIGGER_PX);
                break;

            case 3:
                // The sign picks the edge: positive is the top, negative the bottom. The threshold
                // is checked only here, after release, and only when that edge is enabled; a
                // disabled edge still gets progress events.
                if(swipeProgress > 0) {
                    direction = ScrollDirection.TOP;
                    notifyTopProgress(progressPx);
                    if(!topTriggered && topEnabled && progressPx > TOP_TRIGGER_PX) {
                        topTriggered = true;
                        notifyTopRefresh();
                    }
                } else if (swipeProgress < 0) {
                    direction = ScrollDirection.BOTTOM;
                    notifyBottomProgress(progressPx);
                    if(!bottomTriggered && bottomEnabled && progressPx > BOTTOM_TRIGGER_PX) {
                        bottomTriggered = true;
                        notifyBottomRefresh();
                    }
                } else {
                    // Zero progress ends the bounce; the recorded edge gets a final distance and a
                    // release with its triggered flag, and direction is reset so a later zero
                    // repeats nothing. With UNKNOWN no one is notified.
                    switch (direction) {
                        case TOP:
                            notifyTopProgress(progressPx);
                            notifyTopReleased();
                            break;

                        case BOTTOM:
                            notifyBottomProgress(progressPx);
                            notifyBottomReleased();
                            break;
                    }
                    direction = ScrollDirection.UNKNOWN;
                }
                break;
        }
    }

    public static PullRefreshController create(RecyclerView recyclerView) {
        return new PullRefreshController(recyclerView);
    }

    public void setTopEnabled(boolean topEnabled) {
        this.topEnabled = topEnabled;
    }

    public void setBottomEnabled(boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
    }

    /**
     * Starts a load-more without a gesture; it sets the latch and does not check bottomEnabled.
     */
    public void triggerBottomRefresh() {
        bottomTriggered = true;
        notifyBottomRefresh();
    }

    /**
     * The list is created on first add; adding the same listener twice makes it called twice per
     * event.
     */
    public void addTopListener(SuperSwipeRefreshLayout.PullDownListener listener) {
        if(topListeners == null) {
            topListeners = new LinkedList<>();
        }
        topListeners.add(listener);
    }

    public void addBottomListener(SuperSwipeRefreshLayout.LoadMoreListener listener) {
        if(bottomListeners == null) {
            bottomListeners = new LinkedList<>();
        }
        bottomListeners.add(listener);
    }

    /**
     * The OnRefreshListener is told first, then each bottom listener in the order added.
     */
    private void notifyBottomRefresh() {
        if(refreshListener != null) {
            refreshListener.onLoadMore();
        }
        if(bottomListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.LoadMoreListener callback : bottomListeners) {
            callback.onLoadMore();
        }
    }

    private void notifyBottomReleased() {
        if(bottomListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.LoadMoreListener callback : bottomListeners) {
            callback.onPushReleased(bottomTriggered, false);
        }
    }

    private void notifyBottomProgress(int progressPx) {
        if(bottomListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.LoadMoreListener callback : bottomListeners) {
            callback.onPushDistance(progressPx);
        }
    }

    /**
     * Once a load has triggered, further pull hints are dropped until resetState.
     */
    private void notifyBottomPull(boolean up) {
        if(bottomTriggered || bottomListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.LoadMoreListener callback : bottomListeners) {
            callback.onPushEnable(up);
        }
    }

    private void notifyTopRefresh() {
        if(refreshListener != null) {
            refreshListener.onRefresh();
        }
        if(topListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.PullDownListener callback : topListeners) {
            callback.onRefresh();
        }
    }

    private void notifyTopReleased() {
        if(topListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.PullDownListener callback : topListeners) {
            // The second argument is always false.
            callback.onPullReleased(topTriggered, false);
        }
    }

    private void notifyTopProgress(int progressPx) {
        if(topListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.PullDownListener callback : topListeners) {
            callback.onPullDistance(progressPx);
        }
    }

    private void notifyTopPull(boolean down) {
        if(topTriggered || topListeners == null) {
            return;
        }
        for (SuperSwipeRefreshLayout.PullDownListener callback : topListeners) {
            callback.onPullEnable(down);
        }
    }

    enum ScrollDirection {
        TOP,BOTTOM, UNKNOWN
    }

    /**
     * Clears each latch and sends a release only for edges that were triggered; the flag is
     * cleared first, so listeners receive triggered as false.
     */
    public void resetState() {
        if(topTriggered) {
            topTriggered = false;
            notifyTopReleased();
        }
        if(bottomTriggered) {
            bottomTriggered = false;
            notifyBottomReleased();
        }
    }
}
