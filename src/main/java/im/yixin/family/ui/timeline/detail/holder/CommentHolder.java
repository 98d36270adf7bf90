/*
 * Renders a feed's like, reply and share action row, plus the like and comment detail lines
 * beneath it. bind records the FeedBundle and rebuilds both detail texts through
 * CommentSpanBuilder, which calls back into this holder's SpanProvider methods for the span
 * objects it attaches. The click span made for a comment sends taps to
 * TimelineHelper.handleCommentClick with the current listener and feed. The three buttons share
 * onClick, which picks the listener call by view id.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.comment.CommentEntry;
import im.yixin.family.protobuf.Common;
import im.yixin.family.span.SpanMovementMethod;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.helper.CommentSpanBuilder;
import im.yixin.family.ui.timeline.helper.TimelineHelper;

/**
 * 评论ViewHolder
 */
public class CommentHolder extends BaseViewHolder<FeedBundle> implements View.OnClickListener, CommentSpanBuilder.SpanProvider {
    private FeedBundle feed;
    private TimelineActionListener listener;

    private TextView likeCountView;
    private TextView likeDetailView;
    private TextView replyDetailView;

    private View likeLayout, replyLayout;

    public CommentHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, R.layout.timeline_detail_vh_comment, FeedBundle.class);
        this.listener = listener;

        itemView.findViewById(R.id.timeline_btn_like).setOnClickListener(this);
        itemView.findViewById(R.id.timeline_btn_reply).setOnClickListener(this);
        itemView.findViewById(R.id.timeline_btn_share).setOnClickListener(this);

        likeCountView = (TextView) itemView.findViewById(R.id.timeline_action_like);
        likeDetailView = (TextView) itemView.findViewById(R.id.timeline_action_detail_like);
        replyDetailView = (TextView) itemView.findViewById(R.id.timeline_action_detail_reply);

        likeLayout = itemView.findViewById(R.id.timeline_action_detail_like_layout);
        replyLayout = itemView.findViewById(R.id.timeline_action_detail_reply_layout);

        // Set once at construction rather than per bind; the spans built in bind, including the
        // one from getCommentClickSpan whose onClick is overridden, need a movement method on the
        // TextView to receive touches.
        likeDetailView.setMovementMethod(SpanMovementMethod.getInstance());
        replyDetailView.setMovementMethod(SpanMovementMethod.getInstance());
    }

    @Override
    public void bind(FeedBundle data) {
        this.feed = data;
        // The like button's selected state mirrors whether the current account has liked the feed,
        // so a recycled row never keeps another feed's state.
        boolean isLiked = feed.hasLiked();
        likeCountView.setSelected(isLiked);

        // Each detail section is hidden when its count is zero; for example, likeCount 0 and
        // commentCount 3 shows only the reply layout.
        likeLayout.setVisibility(feed.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
        replyLayout.setVisibility(feed.getCommentCount() > 0 ? View.VISIBLE : View.GONE);

        // SPANNABLE keeps the built text as a Spannable so the spans CommentSpanBuilder attached
        // stay in place inside the TextView.
        likeDetailView.setText(CommentSpanBuilder.buildLikesText(this, feed), TextView.BufferType.SPANNABLE);
        replyDetailView.setText(CommentSpanBuilder.buildCommentsText(this, feed), TextView.BufferType.SPANNABLE);
    }

    @Override
    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * No per-user span is supplied, while getTextSpan and getCommentSpan return a new span object
     * on every call, so no span instance is shared between positions or texts.
     */
    @Override
    public Object getUserSpan(String uid) {
        return null;
    }

    @Override
    public Object getTextSpan(String text) {
        return new TimelineHelper.TimelineNickSpan();
    }

    @Override
    public Object getCommentSpan(CommentEntry comment) {
        return new TimelineHelper.TimelineReplySpan();
    }

    /**
     * comment is final so the anonymous span can capture it; super.onClick runs first, then the
     * tap goes to TimelineHelper with this holder as provider.
     */
    @Override
    public Object getCommentClickSpan(final CommentEntry comment) {
        return new TimelineHelper.TimelineBodySpan() {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                // 点击了评论文字部分
                TimelineHelper.handleCommentClick(listener, feed, CommentHolder.this, comment);
            }
        };
    }


    @Override
    public void onClick(View v) {
        // Guards all three buttons: nothing is dispatched before bind or when the bundle carries
        // no FeedObject.
        if (feed == null || feed.getFeed() == null) {
            return;
        }

        Common.FeedObject fo = feed.getFeed();

        switch (v.getId()) {
            case R.id.timeline_btn_like: // 点赞
                if (listener != null && feed != null) {
                    listener.onLikeClick(v, feed);
                }
                break;
            case R.id.timeline_btn_reply: // 评论
                if (listener != null) {
                    // The reply target is rebuilt from the FeedObject's family id and id, and is
                    // passed along with the row view and its adapter position.
                    listener.onReplyClick(FeedEntry.create(fo.getFamilyId(), fo.getId()), itemView, getAdapterPosition());
                }
                break;
            case R.id.timeline_btn_share: // 分享
                if (listener != null) {
                    listener.onShareClick(v, feed);
                }
                break;
        }
    }
}
