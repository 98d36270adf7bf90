/*
 * Base view over one comment record. It holds the resolver used for author names and the viewer
 * uid used for ownership checks; subclasses fix the type and add fields.
 */
package im.yixin.family.proto.service.comment;

import im.yixin.family.protobuf.Common;

public abstract class FeedComment {

    public enum CommentType {
        Like,
        Comment,
        Reply
    }

    protected final Common.CommentObject comment;
    protected final NameResolver resolver;
    protected final String currentUid;

    public FeedComment(Common.CommentObject comment, NameResolver resolver, String uid) {
        this.comment = comment;
        this.resolver = resolver;
        this.currentUid = uid;
    }

    public final Common.CommentObject getComment() {
        return comment;
    }

    public final long getId() {
        return comment.getId();
    }

    /**
     * Requires a non-null viewer uid, which is compared with the record's author.
     */
    public final boolean isMine() {
        return currentUid.equals(comment.getUid());
    }

    public final String getUid() {
        return comment.getUid();
    }

    public final String getUserName() {
        return resolver.getNickname(comment.getUid());
    }

    public abstract CommentType getType();
}
