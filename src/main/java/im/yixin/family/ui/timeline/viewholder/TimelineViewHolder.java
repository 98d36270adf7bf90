/*
 * Base class for timeline feed cards. It keeps the bound bundle and the adapter position, sends
 * every click registered against it through one onClick switch on view id, and supplies the spans
 * used to build like and comment text. The nested HeaderHolder, ActionHolder and DateHolder bind
 * the shared parts of a card; subclasses create them and pass themselves as click listener and
 * span provider. Subclasses call super.bind so that bundle is set before their own binding.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.comment.CommentEntry;
import im.yixin.family.protobuf.Common;
import im.yixin.family.span.SpanMovementMethod;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.AdapterItem;
import im.yixin.family.ui.timeline.c.a.DividerDrawer;
import im.yixin.family.ui.timeline.c.a.DividerHolder;
import im.yixin.family.ui.timeline.helper.CommentSpanBuilder;
import im.yixin.family.ui.timeline.helper.TimelineActions;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

/**
 * Timeline ViewHolder 基类
 */
public abstract class TimelineViewHolder extends BaseViewHolder<FeedBundle>
        implements View.OnClickListener, DividerHolder, CommentSpanBuilder.SpanProvider {

    /**
     * Set by bind; onClick ignores taps while it, or its feed, is null.
     */
    protected FeedBundle bundle;
    private TimelineActionListener listener;
    /**
     * Both are read from dimensions once and used only to place the divider in drawOver.
     */
    private int dateWidth;
    private int spacing;

    /**
     * DateHolder shows the date text only when this is 0.
     */
    protected int position;

    public TimelineViewHolder(ViewGroup parent, TimelineActionListener listener, int resId) {
        super(parent, resId, FeedBundle.class);
        this.listener = listener;
        dateWidth = (int) parent.getContext().getResources().getDimension(R.dimen.timeline_date_width);
        spacing = (int) parent.getContext().getResources().getDimension(R.dimen.size_10_dp);
    }

    /**
     * Records the item's position from the adapter item; subclasses pass it on to DateHolder.bind.
     */
    @Override
    protected void onBind(AdapterItem args) {
        super.onBind(args);

        this.position = args.getPosition();
    }

    @Override
    public void bind(FeedBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Draws the vertical divider offset by the date column width and 10dp of spacing. draw below
     * is empty, so the divider is painted only in the over-layer.
     */
    @Override
    public void drawOver(Canvas c, Drawable verticalDivider) {
        DividerDrawer.drawDivider(dateWidth, spacing, itemView, c, verticalDivider);
    }

    @Override
    public void draw(Canvas c, Drawable divider) {
    }

    @Override
    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Accounts get no span, while nicknames, replies and comment bodies each get a new span object
     * on every call.
     */
    @Override
    public Object getUserSpan(String account) {
        return null;
    }

    @Override
    public Object getTextSpan(String nick) {
        return new TimelineHelper.TimelineNickSpan();
    }

    @Override
    public Object getCommentSpan(CommentEntry entry) {
        return new TimelineHelper.TimelineReplySpan();
    }

    /**
     * The span captures entry when it is built but reads the bundle field when clicked, then
     * passes both to handleCommentClick.
     */
    @Override
    public Object getCommentClickSpan(final CommentEntry entry) {
        return new TimelineHelper.TimelineBodySpan() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                TimelineHelper.handleCommentClick(listener, bundle, TimelineViewHolder.this, entry);
            }
        };
    }

    /**
     * Returns early until a bundle with a feed is bound. The branch is chosen by the clicked
     * view's id, and ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        if (bundle == null || bundle.getFeed() == null) {
            return;
        }
        Common.FeedObject feed = bundle.getFeed();

        switch (v.getId()) {
            case R.id.timeline_avatar:
                if (listener != null) {
                    listener.onAvatarClick(v, bundle);
                }
                break;
            case R.id.timeline_hitarea:
                // The hit area logs a stat event and opens the detail screen without using the
                // listener.
                StatTracker.trackEvent("HomepageClickCard", "Timeline");
                ActivityNavigator.openTimelineDetailFromBundle(getContext(), bundle);
                break;
            case R.id.timeline_more:
                if (bundle != null) {
                    // The dialog is built from the family id and feed id. Its callback records a
                    // stat event only for option 0; any other option does nothing here.
                    TimelineActions.showDeleteDialog(getContext(), bundle.getFamilyId(), bundle.getFeedId(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                StatTracker.trackEvent("HomepageDeleteContent", "Timeline");
                                break;
                            default:
                                break;
                            }
                        }
                    });
                }
                break;
            case R.id.timeline_btn_like:
                if (listener != null && bundle != null) {
                    listener.onLikeClick(itemView, bundle);
                }
                break;
            case R.id.timeline_btn_reply:
                if (listener != null) {
                    // Builds the entry from the feed's own family id and id, and passes the
                    // holder's current adapter position.
                    listener.onReplyClick(FeedEntry.create(feed.getFamilyId(), feed.getId()), itemView, getAdapterPosition());
                }
                break;
            case R.id.timeline_btn_share:
                if (listener != null) {
                    listener.onShareClick(v, bundle);
                }
                break;
        }
    }

    public TimelineActionListener getListener() {
        return listener;
    }

    /**
     * Of the subclasses shown, only PhotoViewHolder does work here, clearing its images; the
     * others leave it empty.
     */
    public abstract void bindContent();

    /**
     * Binds avatar, name, location and the more button. Avatar and more taps go to the click
     * listener passed in, and every subclass passes itself.
     */
    static class HeaderHolder {

        private ImageView avatarView;
        private TextView nameText;
        private TextView locationText;
        private View moreButton;

        public HeaderHolder(View itemView, View.OnClickListener clickListener) {
            avatarView = (ImageView) itemView.findViewById(R.id.timeline_avatar);
            nameText = (TextView) itemView.findViewById(R.id.timeline_name);
            locationText = (TextView) itemView.findViewById(R.id.timeline_location);
            moreButton = itemView.findViewById(R.id.timeline_more);
            avatarView.setOnClickListener(clickListener);
            moreButton.setOnClickListener(clickListener);
        }

        public void bind(FeedBundle bundle) {
            String name = bundle.getDisplayName();
            String photo = bundle.getDisplayPhoto();

            GlideImageLoader.loadDefaultAvatar(avatarView, photo);
            this.nameText.setText(name);

            TimelineHelper.setLocationText(bundle.getFeed(), this.locationText);
            // INVISIBLE rather than GONE keeps the header the same width for owners and
            // non-owners.
            this.moreButton.setVisibility(bundle.isOwner() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Wires the like, reply and share buttons to the click listener and fills the like and comment
     * summaries with spans from the provider.
     */
    static class ActionHolder {

        private TextView likeText;
        private TextView likeDetailText;
        private TextView replyDetailText;
        private View likeLayout;
        private View replyLayout;

        public ActionHolder(View itemView, View.OnClickListener clickListener) {
            itemView.findViewById(R.id.timeline_btn_like).setOnClickListener(clickListener);
            itemView.findViewById(R.id.timeline_btn_reply).setOnClickListener(clickListener);
            itemView.findViewById(R.id.timeline_btn_share).setOnClickListener(clickListener);
            likeText = (TextView) itemView.findViewById(R.id.timeline_action_like);
            likeDetailText = (TextView) itemView.findViewById(R.id.timeline_action_detail_like);
            replyDetailText = (TextView) itemView.findViewById(R.id.timeline_action_detail_reply);
            likeLayout = itemView.findViewById(R.id.timeline_action_detail_like_layout);
            replyLayout = itemView.findViewById(R.id.timeline_action_detail_reply_layout);

            // Needed so that the clickable spans in the summary text receive taps.
            likeDetailText.setMovementMethod(SpanMovementMethod.getInstance());
            replyDetailText.setMovementMethod(SpanMovementMethod.getInstance());
        }

        public void bind(FeedBundle bundle, CommentSpanBuilder.SpanProvider provider) {
            boolean liked = bundle.hasLiked();

            this.likeText.setSelected(liked);
            // Each summary row is removed from the layout entirely when its count is 0.
            this.likeLayout.setVisibility(bundle.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
            this.replyLayout.setVisibility(bundle.getCommentCount() > 0 ? View.VISIBLE : View.GONE);
            this.likeDetailText.setText(CommentSpanBuilder.buildLikesText(provider, bundle), TextView.BufferType.SPANNABLE);
            this.replyDetailText.setText(CommentSpanBuilder.buildCommentsText(provider, bundle), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Fills the date column, with formatFeedDateParts writing into a two-element array that is
     * reused on every bind.
     */
    public static class DateHolder {

        private TextView primaryText;
        private TextView secondaryText;
        private TextView thirdText;

        private String[] dateParts = new String[2];

        public DateHolder(View itemView) {
            primaryText = (TextView) itemView.findViewById(R.id.timeline_date_primary);
            secondaryText = (TextView) itemView.findViewById(R.id.timeline_date_secondary);
            thirdText = (TextView) itemView.findViewById(R.id.timeline_date_third);
        }

        public void bind(FeedBundle bundle, int position) {
            TimelineHelper.formatFeedDateParts(bundle.getFeed().getShootTime(), dateParts);

            String primaryDate = dateParts[0];
            String secondaryDate = null;
            if (dateParts.length == 2) {
                secondaryDate = dateParts[1];
            }
            primaryText.setText(primaryDate);
            secondaryText.setText(secondaryDate);
            thirdText.setText(secondaryDate);

            // Both views get the same secondary text, and the length picks which one shows. A
            // 2-character string shows secondaryText, a 5-character string shows thirdText, and
            // empty or null shows neither.
            boolean isShortDate = !TextUtils.isEmpty(secondaryDate) && secondaryDate.length() < 4;
            boolean isLongDate = !TextUtils.isEmpty(secondaryDate) && secondaryDate.length() >= 4;

            // All date text shows only at position 0; every other row hides all three views.
            this.primaryText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            this.secondaryText.setVisibility(position == 0 && isShortDate ? View.VISIBLE : View.GONE);
            this.thirdText.setVisibility(position == 0 && isLongDate ? View.VISIBLE : View.GONE);
        }
    }
}
