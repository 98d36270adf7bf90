package im.yixin.family.ui.timeline.b;

import android.text.TextUtils;

public class FeedEntry {
    private String text;
    private String page;
    private long feedId;
    private String familyId;
    private long commentId;
    private String replyToUid;
    private String replyToName;

    /**
     * Builds an entry that replies to the feed itself: commentId stays 0, and replyToUid and
     * replyToName stay null.
     */
    public static FeedEntry create(String familyId, long feedId) {
        return new FeedEntry(familyId, feedId);
    }

    public static FeedEntry createReplyToComment(String familyId, long feedId, long commentId, String replyToUid, String replyToName) {
        return new FeedEntry(familyId, feedId, commentId,replyToUid,replyToName);
    }

    private FeedEntry(String familyId, long feedId,long commentId,String replyToUid,String replyToName) {
        this.familyId = familyId;
        this.feedId = feedId;
        this.commentId = commentId;
        this.replyToUid = replyToUid;
        this.replyToName = replyToName;
    }

    private FeedEntry(String familyId, long feedId) {
        this.familyId = familyId;
        this.feedId = feedId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     * A commentId of 0 means the entry replies to the feed itself. Entries built by create() always
     * report false.
     */
    public boolean isReplyToComment() {
        return commentId != 0;
    }

    public long getFeedId() {
        return feedId;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getShortReplyToName() {
        return ellipsize(replyToName);
    }

    /**
     * Null or empty content gives "". Content longer than 12 characters keeps the first 11 and
     * adds "..". For example, 20 characters become 13.
     */
    private static String ellipsize(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (content.length() > 12) {
            return content.substring(0, 12 - 1) + "..";
        } else {
            return content;
        }

    }

    public String getFamilyId() {
        return familyId;
    }

    public String getReplyToUid() {
        return replyToUid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedEntry feedEntry = (FeedEntry) o;

        // Only feedId, familyId and commentId take part in equality; text, page, replyToUid and
        // replyToName are ignored. familyId must not be null here.
        return feedId == feedEntry.feedId && familyId.equals(feedEntry.familyId) && commentId == feedEntry.commentId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its two halves. The fields match equals, so
        // equal entries hash equally.
        int result = (int) (feedId ^ (feedId >>> 32));
        result = 31 * result + familyId.hashCode();
        result = 31 * result + (int) (commentId ^ (commentId >>> 32));
        return result;
    }
}
