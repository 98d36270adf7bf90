/*
 * Lays out the header, list and footer as one column shifted by offset, so the header sits just
 * above the list and the footer just below it. Touch handling decides when a vertical move becomes
 * a drag. setOffset moves every child by the change and tells the listeners. release either parks
 * the column at the header or footer height and starts the refresh or load-more, or animates it
 * back to 0. While either runs, touches pass straight to the list until refreshComplete clears
 * both flags.
 */
package im.yixin.family.ui.base.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import im.yixin.family.R;

/**
 * Pull-down refresh and push-up load-more around a single child list. The header sits above the
 * list and the footer below it; dragging the list past its top (or bottom) moves the list and
 * reveals the header (or footer) by half the finger's distance. Released beyond the header's
 * (footer's) height, it stays there and the listener's onRefresh (onLoadMore) runs until
 * refreshComplete.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /**
     * Pull-down events. onPullEnable tells whether releasing now would refresh.
     */
    public interface PullDownListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);

        void onPullReleased(boolean triggered, boolean refreshing);
    }

    /**
     * Push-up events. onPushEnable tells whether releasing now would load more.
     */
    public interface LoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);

        void onPushReleased(boolean triggered, boolean loadingMore);
    }

    /**
     * The column moves half the finger's distance, e.g. an 80 px pull shows 40 px of header.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private View headerView;
    private View footerView;
    private View target;
    private PullDownListener pullListener;
    private LoadMoreListener pushListener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Last enable state each listener was told, so onPullEnable and onPushEnable fire only when it
     * flips.
     */
    private boolean pullEnable;
    private boolean pushEnable;

    /**
     * How far the list is moved: above 0 the header shows, below 0 the footer.
     */
    private int offset;
    private float downY;
    private boolean dragging;
    /**
     * Set when a drag starts; for the rest of the gesture the offset is clamped to that side.
     */
    private boolean draggingDown;
    private ValueAnimator animator;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        headerView = replaceView(headerView, view, R.dimen.ptr_header_height);
    }

    public void setFooterView(View view) {
        footerView = replaceView(footerView, view, R.dimen.ptr_footer_height);
    }

    /**
     * Header and footer take full width and a height from a dimension resource; the earlier view
     * is removed first so only one of each stays a child.
     */
    private View replaceView(View old, View view, int heightRes) {
        if (old != null) {
            removeView(old);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(heightRes)));
        return view;
    }

    public void setOnPullRefreshListener(PullDownListener listener) {
        pullListener = listener;
    }

    public void setOnPushLoadMoreListener(LoadMoreListener listener) {
        pushListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the header in its refreshing place, or with false ends the refresh and hides it.
     */
    public void setPullRefreshUI(boolean show) {
        refreshing = show;
        // With no header, refreshing is still set, but the column goes back to 0.
        animateOffsetTo(show && headerView != null ? headerView.getHeight() : 0);
    }

    /**
     * Ends a refresh or a load-more and hides the header or footer.
     */
    public void refreshComplete() {
        loadingMore = false;
        setPullRefreshUI(false);
    }

    private View getTarget() {
        // The list is the first child that is neither header nor footer, found on first use and
        // kept from then on.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (getTarget() != null) {
            // The list is made exactly as large as the padded area, so showing the header pushes
            // it partly out of view rather than shrinking it.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Children are placed at the current offset, so a layout pass during a drag or a refresh
        // keeps them where setOffset moved them.
        int top = getPaddingTop() + offset;
        int right = getMeasuredWidth() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (getTarget() != null) {
            target.layout(left, top, right, top + height);
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), right, top);
        }
        if (footerView != null) {
            footerView.layout(left, top + height, right, top + height + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loadingMore || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the list, which then gets
        // ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loadingMore || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Claiming the down event keeps the gesture's later events coming here when no
                // child took them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                }
                if (dragging) {
                    int distance = (int) ((ev.getY() - downY) * DRAG_RATE);
                    // E.g. a finger 200 px below downY gives offset 100. In a pull-down drag,
                    // moving back above downY gives a negative distance, which is clamped to 0 so
                    // the footer never shows.
                    setOffset(draggingDown ? Math.max(distance, 0) : Math.min(distance, 0));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return true;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop toward an end the list cannot
     * scroll further to, and that end is enabled. While the list still scrolls that way, the
     * distance is counted from the finger's latest place.
     */
    private void startDragIfPulled(float y) {
        float dy = y - downY;
        boolean down = dy > 0;
        // Direction -1 asks whether the list can still scroll toward its top; a pull down only
        // counts once it cannot.
        if (target.canScrollVertically(down ? -1 : 1)) {
            downY = y;
        } else if (down ? dy > touchSlop && pullDownEnable && headerView != null
                : dy < -touchSlop && pullUpEnable && footerView != null) {
            dragging = true;
            draggingDown = down;
            // Moving downY by the slop makes the offset start near 0 instead of jumping; e.g. slop
            // 16 and a finger 20 below the down point give (20 - 16) * 0.5 = 2.
            downY += down ? touchSlop : -touchSlop;
        }
    }

    private void release() {
        if (offset > 0) {
            // A positive offset only comes from a drag or from setPullRefreshUI, and both need a
            // header.
            boolean triggered = offset >= headerView.getHeight();
            refreshing = triggered;
            // Released short of the header, e.g. at 50 px with a 60 px header, the column springs
            // back to 0 and no refresh starts.
            animateOffsetTo(triggered ? headerView.getHeight() : 0);
            if (pullListener != null) {
                if (triggered) {
                    pullListener.onRefresh();
                }
                // onRefresh runs first, so the listener hears of the release with refreshing
                // already set.
                pullListener.onPullReleased(triggered, refreshing);
            }
        } else if (offset < 0) {
            boolean triggered = -offset >= footerView.getHeight();
            loadingMore = triggered;
            animateOffsetTo(triggered ? -footerView.getHeight() : 0);
            if (pushListener != null) {
                if (triggered) {
                    pushListener.onLoadMore();
                }
                pushListener.onPushReleased(triggered, loadingMore);
            }
        }
    }

    private void animateOffsetTo(int to) {
        // A running animation is cancelled so two animators never set the offset at once; the new
        // one starts from wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through setOffset, so listeners also see the animated distances
                // and enable flips.
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Moves the list, header and footer to the new offset and reports the distance shown.
     */
    private void setOffset(int newOffset) {
        int delta = newOffset - offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, header and footer included, moves by the change alone, shifting the
            // column without a new layout pass.
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        // At offset 0 both branches run, so both listeners hear distance 0.
        if (offset >= 0 && headerView != null && pullListener != null) {
            pullListener.onPullDistance(offset);
            boolean enable = offset >= headerView.getHeight();
            if (enable != pullEnable) {
                pullEnable = enable;
                pullListener.onPullEnable(enable);
            }
        }
        if (offset <= 0 && footerView != null && pushListener != null) {
            pushListener.onPushDistance(-offset);
            boolean enable = -offset >= footerView.getHeight();
            if (enable != pushEnable) {
                pushEnable = enable;
                pushListener.onPushEnable(enable);
            }
        }
    }
}
