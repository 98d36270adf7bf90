/*
 * Shows the bottom load-more row: a title text or a busy indicator, plus a list background that
 * follows the push-up gesture. LoadMoreState receives the refresh layout's push events, updates
 * its flags, offset and rotation progress, and pushes them to the last bound holder through
 * updateView.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.ptr.SuperSwipeRefreshLayout;
import im.yixin.family.ui.common.widget.YXFBusyIndicatorView;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.widget.PullRefreshController;

public class LoadMoreViewHolder extends BaseViewHolder<LoadMoreViewHolder.LoadMoreState> {

    public static class LoadMoreState implements SuperSwipeRefreshLayout.LoadMoreListener {

        private final static int bottomTriggerPx = PullRefreshController.BOTTOM_TRIGGER_PX;
        private LoadMoreViewHolder holder;
        private int scrollOffset;

        private boolean refreshing;
        private boolean loading;
        private float progress;

        @Override
        public void onLoadMore() {
            // With both flags set, the indicator becomes visible and animates.
            refreshing = true;
            loading = true;
            notifyHolder();
        }

        @Override
        public void onPushReleased(boolean triggered, boolean loadingMore) {
            // The loading flags are cleared only when the release neither triggered a load nor left
            // one running. In every other case the spinner stays visible.
            if (!triggered && !loadingMore) {
                refreshing = false;
                loading = false;
            }

            // The offset is reset in all cases so the background returns to Y 0.
            scrollOffset = 0;
            notifyHolder();
        }

        @Override
        public void onPushDistance(int offset) {
            // Maps push distance to a start rotation: pushing exactly bottomTriggerPx gives 30 and
            // half of it gives 15. The rotation is applied only while the indicator is not
            // animating.
            progress = 30f * offset / bottomTriggerPx;
            scrollOffset = offset;
            notifyHolder();
        }

        @Override
        public void onPushEnable(boolean enable) {
            // Only the visibility flag changes, so the indicator appears but stays still, turned
            // by progress as the user pushes.
            refreshing = enable;
            notifyHolder();
        }

        private void notifyHolder() {
            if (holder != null) {
                holder.updateView(this);
            }
        }

        public void setHolder(LoadMoreViewHolder holder) {
            this.holder = holder;
        }
    }

    private View backgroundView;
    private TextView titleView;
    private YXFBusyIndicatorView progressView;

    public LoadMoreViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_load_more, LoadMoreState.class);
        View progress = (View) parent.getParent();
        backgroundView = progress.findViewById(R.id.recycler_view_bg);
        titleView = (TextView) itemView.findViewById(R.id.timeline_title);
        progressView = (YXFBusyIndicatorView) itemView.findViewById(R.id.timeline_progress);
        progressView.setAnimEnabled(false);
    }

    @Override
    public void bind(final LoadMoreState state) {
        state.setHolder(this);
        updateView(state);
    }

    public void updateView(LoadMoreState state) {
        progressView.setVisibility(state.refreshing ? View.VISIBLE : View.GONE);
        progressView.setAnimEnabled(state.loading);
        titleView.setVisibility(state.refreshing ? View.GONE : View.VISIBLE);

        if (!progressView.isAnimEnabled()) {
            progressView.setStartRotation(state.progress);
        }

        // The background moves 10px further up than the push distance, e.g. offset 40 places it at
        // -50, and sits at 0 when there is no push.
        backgroundView.setY(state.scrollOffset == 0 ? 0 : -state.scrollOffset - 10);
    }
}
