/*
 * Shows an in-timeline upload card whose state changes in place. Three layouts are inflated into
 * the same card, and each bind shows the one matching UploadState's status: 0 for the progress
 * layout, 1 for the failed layout and 2 for the deferred layout. UploadState is filled from task,
 * retry or deferred events, and the row redraws only while its pending flag is set. When a pending
 * state has nothing left sending, failed or pending, bind clears the flag, plays a success
 * animation and fade if anything succeeded, and then posts the state's finish callback.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.feed.event.FeedDeferredEvent;
import im.yixin.family.feed.event.UploadRetryInfo;
import im.yixin.family.feed.event.UploadTaskInfo;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.stat.StatTracker;

/**
 * 上传状态就地转换的视图控制器
 * 用于上传的卡片动画
 */
public class UploadingViewHolder extends BaseViewHolder<UploadingViewHolder.UploadState> {

    private ViewGroup container;
    private ViewGroup cardView;
    private UploadingCardHolder uploadingHolder;
    private FailedViewHolder failedHolder;
    private DeferredViewHolder deferredHolder;
    private UploadState state;

    public UploadingViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_uploading, UploadState.class);
        // The parent is kept so the finish callback can later be posted on its message queue.
        this.container = parent;

        cardView = (ViewGroup) itemView.findViewById(R.id.timeline_card);
        uploadingHolder = new UploadingCardHolder(cardView);
        failedHolder = new FailedViewHolder(cardView);
        deferredHolder = new DeferredViewHolder(cardView);
    }

    /**
     * Restores full opacity, since a finished card is faded to 0 and the view may be reused for a
     * new upload.
     */
    private void resetCardAlpha() {
        cardView.setAlpha(1f);
    }

    @Override
    public void bind(UploadState data) {
        this.state = data;
        // Non-pending states are ignored entirely, so the views keep their previous content until
        // the state is marked pending again.
        if (state.isPending()) {
            resetCardAlpha();

            uploadingHolder.bind(state);
            deferredHolder.bind(state);
            failedHolder.bind(state);

            // Clearing pending here makes the finish path run once, and a later rebind of the same
            // state skips it. Finished means the sending, failed and pending counts are all zero,
            // so 0 sending, 1 failed and 0 pending is not finished.
            if (state.isFinished() && state.isPending()) {
                state.setPending(false);
                // With no successes the row finishes at once without the success animation.
                if (state.succeededCount > 0) {
                    uploadingHolder.showSuccess();

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(ObjectAnimator.ofFloat(cardView, "alpha", 1, 0));

                    // The success view stays for 800 ms, then the card fades out over 200 ms
                    // before the callback runs.
                    animatorSet.setStartDelay(800);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        // Cancelling an Animator also delivers onAnimationEnd, so this flag keeps
                        // the callback from firing twice.
                        private boolean notified;

                        private void notifyOnce() {
                            if (!notified) {
                                notified = true;
                                onUploadFinished();
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            notifyOnce();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            notifyOnce();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animatorSet.start();
                } else {
                    onUploadFinished();
                }
            }
        }
    }

    public void onUploadFinished() {
        // Posting defers the callback until after the current bind has returned, to a later pass
        // of the container's message queue.
        container.post(new Runnable() {
            @Override
            public void run() {
                state.notifyCallback();
            }
        });
    }

    private static class UploadingCardHolder {

        View view;
        TextView titleView;
        TextView tipView;
        View progressView;
        View successView;
        View successTipView;

        private UploadingCardHolder(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_vh_uploading_layout_uploading, parent, false);
            parent.addView(view);

            titleView = (TextView) view.findViewById(R.id.timeline_title);
            tipView = (TextView) view.findViewById(R.id.timeline_tip);
            progressView = view.findViewById(R.id.timeline_progress);
            successView = view.findViewById(R.id.timeline_success);
            successTipView = view.findViewById(R.id.timeline_success_tip);
        }

        private void bind(UploadState state) {
            Common.FeedObject object = state.feed;
            Context context = view.getContext();
            // Uses the feed's shoot time, or the current time when no feed is attached, as after a
            // retry update.
            String date = context.getString(R.string.timeline_uploading_date,
                    TimelineHelper.formatFeedDate(object != null ? object.getShootTime() : System.currentTimeMillis()));
            String tip = TimelineHelper.getUploadingTip(context, object);

            titleView.setText(date);
            titleView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
            setProgress(state.progress);

            // Only status 0 shows this layout, and any other code hides it.
            view.setVisibility(state.isIdle() ? View.VISIBLE: View.GONE);

            successView.setVisibility(View.GONE);
        }

        /**
         * Scales the bar from its left edge, so progress is a width fraction: 0.5 draws half the
         * bar and 1 draws the full bar.
         */
        private void setProgress(float progress) {
            progressView.setPivotX(0);
            progressView.setScaleX(progress);
        }

        private void showSuccess() {
            titleView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            setProgress(1);
            successView.setVisibility(View.VISIBLE);

            // Slides the success tip in from 20dp to the right of its resting place.
            ObjectAnimator.ofFloat(successTipView, "translationX", DensityUtil.dpToPx(20.0f), 0).start();
        }
    }

    private static class FailedViewHolder implements View.OnClickListener {

        private View view;
        private TextView titleView;
        private View actionButton;

        private UploadState state;

        public FailedViewHolder(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_vh_uploading_layout_failed, parent, false);
            parent.addView(view);

            titleView = (TextView) view.findViewById(R.id.timeline_title);
            actionButton = view.findViewById(R.id.timeline_btn);
            actionButton.setOnClickListener(this);
        }

        private void bind(UploadState state) {
            this.state = state;
            titleView.setText(titleView.getContext().getString(R.string.timeline_upload_failed, state.failedCount));
            // This layout is shown only for status 1.
            view.setVisibility(state.isUploading() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // States from retry updates carry no feed, so taps on them do nothing.
            if (state == null || state.feed == null) {
                return;
            }
            StatTracker.trackEvent("ClickProgressBar", "Timeline", StatTracker.newParams(1).put("type", "点击重试").build());
            long localId = state.feed.getId();
            String familyId = state.feed.getFamilyId();
            FamilySession ses = SessionManager.getInstance().getCurrentSession();
            // Asks the current session's job manager to resume the failed post, identified by
            // family id and the feed's local id.
            ses.getFeedJobManager().resumeFailedPost(familyId, localId);
        }
    }

    private static class DeferredViewHolder implements View.OnClickListener {

        private View view;
        private TextView titleView;
        private View actionButton;

        private UploadState state;

        public DeferredViewHolder(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_vh_uploading_layout_deferred, parent, false);
            parent.addView(view);

            titleView = (TextView) view.findViewById(R.id.timeline_title);
            actionButton = view.findViewById(R.id.timeline_btn);
            actionButton.setOnClickListener(this);
        }

        private void bind(UploadState state) {
            this.state = state;
            // Shown only for status 2.
            view.setVisibility(state.isFailed() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (state == null || state.feed == null) {
                return;
            }
            StatTracker.trackEvent("ClickProgressBar", "Timeline",
                    StatTracker.newParams(1).put("type", "点击立即上传").build());
            long localId = state.feed.getId();
            String familyId = state.feed.getFamilyId();
            FamilySession ses = SessionManager.getInstance().getCurrentSession();
            // Same lookup as the failed card, but it calls resumeDeferredPost.
            ses.getFeedJobManager().resumeDeferredPost(familyId, localId);
        }
    }

    public interface UploadCallback {

        void onFinished();
    }

    /**
     * Upload snapshot shared between the event sources and this holder. Each update method
     * overwrites the counts from its event, and bind reads them only while pending is true.
     */
    public static class UploadState {

        private float progress;

        private int status;

        private int total;

        private int succeededCount;

        private int failedCount;

        private int pendingCount;

        private int sendingCount;

        private Common.FeedObject feed;

        private UploadCallback callback;

        private boolean pending;

        public void setCallback(UploadCallback callback) {

            this.callback = callback;
        }

        public void updateFromTask(UploadTaskInfo info) {
            this.progress = info.getProgress();
            this.total = info.getTotalCount();
            this.succeededCount = info.getSucceededCount();
            this.failedCount = info.getFailedCount();
            this.pendingCount = info.getPendingCount();
            this.sendingCount = info.getSendingCount();
            this.feed = info.getFeed();

            // Task updates always reset the status to 0, which brings back the progress layout.
            this.status = 0;
        }

        /**
         * Retry updates clear progress, total, sending count and feed, and leave status unchanged.
         */
        public void updateFromRetry(UploadRetryInfo info) {
            this.progress = 0;
            this.total = 0;
            this.succeededCount = info.getSucceededCount();
            this.failedCount = info.getFailedCount();
            this.pendingCount = info.getPendingCount();
            this.sendingCount = 0;
            this.feed = null;
        }

        public void updateFromPending(FeedDeferredEvent event) {
            this.progress = 0;
            this.succeededCount = event.getSucceededCount();
            this.failedCount = event.getFailedCount();
            this.pendingCount = event.getDeferredCount();
            this.feed = event.getFeedObject();

            // If both requirement flags are set, the secondary one wins and gives status 2; if
            // neither is set, the previous status stays.
            if (event.isPrimaryRequirement()) {
                this.status = 1;
            }

            if (event.isSecondaryRequirement()) {
                this.status = 2;
            }
        }

        public boolean isUploading() {
            return status == 1;
        }

        public boolean isFailed() {
            return status == 2;
        }

        public boolean isIdle() {
            return status == 0;
        }

        public boolean isFinished() {
            // A count that an update does not touch keeps its old value; e.g. updateFromPending
            // leaves sendingCount as the last task reported.
            return sendingCount + failedCount + pendingCount == 0;
        }

        private void notifyCallback() {
            if (callback != null) {
                callback.onFinished();
            }
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public boolean isPending() {
            return pending;
        }
    }
}
