/*
 * Turns a feed's likes and comments into styled text: likes become one run of names joined by "、",
 * and comments become one entry per line. The public builders loop over the bundle and append
 * pieces made by the private helpers. Every helper clears and refills the single static
 * sharedBuilder, so each piece must be appended into the caller's own builder before the next
 * helper runs. All spans come from the SpanProvider, and a null span from it leaves that range
 * unstyled.
 */
package im.yixin.family.ui.timeline.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.comment.CommentEntry;
import im.yixin.family.proto.service.comment.LikeEntry;
import im.yixin.family.proto.service.comment.ReplyEntry;
import im.yixin.family.text.emoji.TextChangeRecorder;

/**
 * 评论相关span builder
 */

public class CommentSpanBuilder {

    /**
     * Scratch buffer reused by every private builder; a returned value holds only until the next
     * helper clears it, which works because SpannableStringBuilder.append copies both text and
     * spans into the target.
     */
    private static SpannableStringBuilder sharedBuilder = new SpannableStringBuilder();

    /**
     * 构建点赞人列表
     */
    public static SpannableStringBuilder buildLikesText(SpanProvider provider, FeedBundle bundle) {

        // Stays null when the feed has no likes, so callers get null rather than empty text.
        SpannableStringBuilder builder = null;
        if (bundle.getLikeCount() != 0) {
            builder = new SpannableStringBuilder();
            for (int i = 0; i < bundle.getLikeCount(); i++) {
                // The separator goes before each name except while nothing has been written yet,
                // so likes from A, B and C read "A、B、C".
                if (builder.length() != 0) {
                    builder.append(buildSeparator());
                }
                LikeEntry like = bundle.getLike(i);
                builder.append(buildNameText(provider, like.getUserName(), (like).getUid()));
            }
        }
        return builder;
    }

    /**
     * 构建评论列表
     */
    public static SpannableStringBuilder buildCommentsText(SpanProvider provider, FeedBundle bundle) {

        // Null for a feed with no comments, as with likes.
        SpannableStringBuilder builder = null;
        if (bundle.getCommentCount() != 0) {
            builder = new SpannableStringBuilder();
            for (int i = 0; i < bundle.getCommentCount(); i++) {
                if (builder.length() != 0) {
                    // The separator also lives in sharedBuilder, but it is copied before the entry
                    // is built, so the two never overlap.
                    builder.append(CommentSpanBuilder.buildNewLineSeparator());
                }
                CommentEntry entry = bundle.getComment(i);
                // Replies carry a second user and get the "X回复Y：" layout; plain comments get "X："
                // followed by the content.
                if (entry instanceof ReplyEntry) {
                    builder.append(buildReplyText(provider, (ReplyEntry) entry));
                } else {
                    builder.append(buildCommentText(provider, entry));
                }
            }
        }
        return builder;
    }

    /**
     * 构建评论
     */
    private static SpannableStringBuilder buildCommentText(SpanProvider provider, CommentEntry entry) {

        // Clearing first lets the click span set later from offset 0 cover only this comment.
        sharedBuilder.clear();
        appendClickableText(sharedBuilder, provider, entry.getUserName() + "：", (entry).getUid());
        appendContent(sharedBuilder, provider, entry);
        appendClickableContent(sharedBuilder, provider, entry);
        return sharedBuilder;
    }

    /**
     * 构建回复
     */
    private static SpannableStringBuilder buildReplyText(SpanProvider provider, ReplyEntry entry) {
        sharedBuilder.clear();
        // No colon after the replier; the colon follows the replied-to name instead.
        appendClickableText(sharedBuilder, provider, entry.getUserName(), (entry).getUid());
        sharedBuilder.append("回复");
        appendClickableText(sharedBuilder, provider, entry.getReplyUserName() + "：", (entry).getReplyUid());
        appendContent(sharedBuilder, provider, entry);
        appendClickableContent(sharedBuilder, provider, entry);
        return sharedBuilder;
    }

    /**
     * Like names use the provider's user span rather than the text span used inside comments.
     */
    private static SpannableStringBuilder buildNameText(SpanProvider provider, String name, String uid) {

        sharedBuilder.clear();
        appendSpanText(sharedBuilder, provider, name, uid);
        return sharedBuilder;
    }

    /**
     * 添加用户名span
     */
    private static void appendSpanText(SpannableStringBuilder builder, SpanProvider provider, String name, String uid) {

        int start = builder.length();
        // A null or empty name is replaced by the uid.
        builder.append(TextUtils.isEmpty(name) ? uid : name);
        Object span = provider.getUserSpan(uid);
        if (span != null) {
            builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 添加可点击区域文字span
     */
    private static void appendClickableText(SpannableStringBuilder builder, SpanProvider provider, String name, String uid) {

        int start = builder.length();
        builder.append(TextUtils.isEmpty(name) ? uid : name);
        // The text span is looked up by uid, even though the interface calls its parameter name.
        Object span = provider.getTextSpan(uid);
        if (span != null) {
            builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 添加表情处理过的comment内容span
     */
    private static void appendContent(SpannableStringBuilder builder, SpanProvider provider, CommentEntry entry) {

        int start = builder.length();
        // Emoji in the content are replaced through TextChangeRecorder, and the comment span then
        // covers the whole inserted range.
        builder.append(TextChangeRecorder.replaceEmoji(provider.getContext(), entry.getContent(), 0.4f, 1));
        Object span = provider.getCommentSpan(entry);
        if (span != null) {
            builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 添加可点击的评论区域span
     */
    private static void appendClickableContent(SpannableStringBuilder builder, SpanProvider provider, CommentEntry entry) {
        Object span = provider.getCommentClickSpan(entry);
        if (span != null) {
            // Spans from 0 to the end: the names, "回复" and the content of this one entry, because
            // the buffer was cleared when the entry began.
            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static CharSequence buildSeparator() {
        return "、";
    }

    private static SpannableStringBuilder buildNewLineSeparator() {
        sharedBuilder.clear();
        // The first CRLF ends the previous entry; the second forms a blank line whose 3 dip
        // AbsoluteSizeSpan keeps the gap between comments thin.
        sharedBuilder.append("\r\n");
        int start = sharedBuilder.length();
        sharedBuilder.append("\r\n");
        sharedBuilder.setSpan(new AbsoluteSizeSpan(3, true), start, sharedBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sharedBuilder;
    }

    /**
     * span生成器
     */
    public static interface SpanProvider {

        Object getCommentSpan(CommentEntry entry);

        Object getUserSpan(String uid);

        Object getTextSpan(String name);

        Object getCommentClickSpan(CommentEntry entry);

        Context getContext();
    }


}
