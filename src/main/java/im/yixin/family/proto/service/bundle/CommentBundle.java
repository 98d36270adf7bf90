/*
 * Pairs one comment with the feed it belongs to, if known, plus the resolver and viewer uid needed
 * to turn the comment into a display entry. Feed id and family id come from the feed first and
 * fall back to the comment.
 */
package im.yixin.family.proto.service.bundle;

import im.yixin.family.proto.service.comment.CommentFactory;
import im.yixin.family.proto.service.comment.FeedComment;
import im.yixin.family.proto.service.comment.NameResolver;
import im.yixin.family.protobuf.Common;

public class CommentBundle {

    private final Common.CommentObject comment;
    private final Common.FeedObject feed;
    private final NameResolver resolver;
    private final String uid;

    public CommentBundle(Common.CommentObject comment, Common.FeedObject feed, NameResolver resolver, String uid) {
        this.comment = comment;
        this.feed = feed;
        this.resolver = resolver;
        this.uid = uid;
    }

    public final FeedComment createEntry() {
        return CommentFactory.create(comment, resolver, uid);
    }

    public final boolean hasFeed() {
        return feed != null;
    }

    public final Common.FeedObject getFeed() {
        return feed;
    }

    /**
     * Falls back from feed to comment to 0 when both are null; for example, a bundle with no feed
     * and a comment on feed 42 returns 42.
     */
    public final long getFeedId() {
        return feed != null
            ? feed.getId()
            : comment != null
                ? comment.getFeedId()
                : 0;
    }

    /**
     * Same fallback order as getFeedId, but ends at null instead of 0.
     */
    public final String getFamilyId() {
        return feed != null
            ? feed.getFamilyId()
            : comment != null
                ? comment.getFamilyId()
                : null;
    }
}
