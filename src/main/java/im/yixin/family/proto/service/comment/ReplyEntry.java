/*
 * View of a comment that answers another user, adding that user's uid and a nickname looked up
 * through the same resolver.
 */
package im.yixin.family.proto.service.comment;

import im.yixin.family.protobuf.Common;

public final class ReplyEntry extends CommentEntry {

    ReplyEntry(Common.CommentObject comment, NameResolver resolver, String uid) {
        super(comment, resolver, uid);
    }

    @Override
    public CommentType getType() {
        return CommentType.Reply;
    }

    public final String getReplyUid() {
        return comment.getReplyUid();
    }

    public final String getReplyUserName() {
        return resolver.getNickname(comment.getReplyUid());
    }
}
