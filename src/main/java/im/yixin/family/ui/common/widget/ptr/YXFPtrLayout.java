/*
 * Pull-to-refresh container that, during construction, creates a header and a footer loading view
 * and registers one pull listener and one push listener with the base layout. Each listener drives
 * its loading view: it stops the view when the distance returns to zero, passes it every distance,
 * and starts it on refresh or load more. It then forwards the event to the single
 * OnRefreshListener and to the extra listener lists when they are non-null. Subclasses pick other
 * loading views by overriding the create methods, or skip a side by returning null.
 */
package im.yixin.family.ui.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.family.ui.base.ptr.PtrLoadingView;
import im.yixin.family.ui.base.ptr.SuperSwipeRefreshLayout;

import java.util.List;

/**
 * 自定义下拉刷新的刷新控件
 */
public class YXFPtrLayout extends SuperSwipeRefreshLayout {
    /**
     * Assigned in initLoadingViews. The listeners installed by setupHeader and setupFooter read
     * these fields each time an event arrives.
     */
    protected PtrLoadingView headerLoadingView, footerLoadingView;
    /**
     * Told about onRefresh and onLoadMore before the extra listener lists; while it is null, only
     * the loading views react.
     */
    private OnRefreshListener refreshListener;
    private List<PullDownListener> pullRefreshListeners;
    private List<LoadMoreListener> pushLoadMoreListeners;

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * One callback for both directions: onRefresh follows a triggering pull at the header, and
     * onLoadMore follows a triggering push at the footer.
     */
    public interface OnRefreshListener {
        void onRefresh();
        void onLoadMore();
    }

    public YXFPtrLayout(Context context) {
        super(context);
        // Both constructors install both sides from inside the superclass constructor chain. A
        // subclass override of a create method therefore runs before that subclass's own field
        // initializers.
        initLoadingViews(true, true);
    }

    public YXFPtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingViews(true, true);
    }

    /**
     * Override to supply another header view; returning null leaves no header or pull listener
     * installed.
     */
    protected PtrLoadingView createHeaderLoadingView() {
        return new BirdLoadingView(getContext());
    }

    protected PtrLoadingView createFooterLoadingView() {
        return new SunLoadingView(getContext());
    }

    /**
     * Each requested side creates its view and, only when that view is non-null, installs it
     * together with a listener. A side that is not requested keeps whatever field value it already
     * had.
     */
    public void initLoadingViews(boolean includeHeader, boolean includeFooter) {
        if (includeHeader) {
            headerLoadingView = createHeaderLoadingView();
            if (headerLoadingView != null) {
                setupHeader();
            }
        }
        if (includeFooter) {
            footerLoadingView = createFooterLoadingView();
            if (footerLoadingView != null) {
                setupFooter();
            }
        }
    }

    private void setupFooter() {
        View view = footerLoadingView.getView();
        setFooterView(view);

        setOnPushLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onPushDistance(int i) {
                // A distance of 0 means the footer is back at rest, so the spin begun in
                // onLoadMore is cancelled before the view is updated.
                if (i == 0) {
                    footerLoadingView.stopLoading();
                }
                // The int distance is widened to float for onPull.
                footerLoadingView.onPull(1.0f * i);

                if (pushLoadMoreListeners != null) {
                    for (LoadMoreListener listener : pushLoadMoreListeners) {
                        listener.onPushDistance(i);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                // The spin starts before any callback runs, so it is already visible while the
                // callers begin loading.
                footerLoadingView.startLoading();

                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }

                if (pushLoadMoreListeners != null) {
                    for (LoadMoreListener listener : pushLoadMoreListeners) {
                        listener.onLoadMore();
                    }
                }
            }

            @Override
            public void onPushReleased(boolean triggered, boolean loadingMore) {
                if (pushLoadMoreListeners != null) {
                    for (LoadMoreListener listener : pushLoadMoreListeners) {
                        listener.onPushReleased(triggered, loadingMore);
                    }
                }
            }

            @Override
            public void onPushEnable(boolean enable) {
                if (pushLoadMoreListeners != null) {
                    for (LoadMoreListener listener : pushLoadMoreListeners) {
                        listener.onPushEnable(enable);
                    }
                }
            }
        });
    }

    private void setupHeader() {
        View view = headerLoadingView.getView();
        setHeaderView(view);

        setOnPullRefreshListener(new PullDownListener() {
            @Override
            public void onPullDistance(int i) {
                // A distance of 0 means the header has closed, which ends the refresh spin.
                if (i == 0) {
                    headerLoadingView.stopLoading();
                }
                headerLoadingView.onPull(1.0f * i);

                if (pullRefreshListeners != null) {
                    // Unlike the footer, a negative distance still reaches the loading view but is
                    // withheld from the extra listeners.
                    if (i >= 0) {
                        for (PullDownListener listener : pullRefreshListeners) {
                            listener.onPullDistance(i);
                        }
                    }
                }
            }

            @Override
            public void onRefresh() {
                // The spin starts first, then the single listener is told, then the list.
                headerLoadingView.startLoading();

                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }

                if (pullRefreshListeners != null) {
                    for (PullDownListener listener : pullRefreshListeners) {
                        listener.onRefresh();
                    }
                }
            }

            @Override
            public void onPullReleased(boolean triggered, boolean refreshing) {
                if (pullRefreshListeners != null) {
                    for (PullDownListener listener : pullRefreshListeners) {
                        listener.onPullReleased(triggered, refreshing);
                    }
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
                if (pullRefreshListeners != null) {
                    for (PullDownListener listener : pullRefreshListeners) {
                        listener.onPullEnable(enable);
                    }
                }
            }
        });
    }
}
