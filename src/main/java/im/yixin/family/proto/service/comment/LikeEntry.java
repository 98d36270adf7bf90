/*
 * View of a like record, reporting type Like; it adds nothing beyond the shared comment accessors.
 */
package im.yixin.family.proto.service.comment;

import im.yixin.family.protobuf.Common;

public final class LikeEntry extends FeedComment {

    LikeEntry(Common.CommentObject comment, NameResolver resolver, String uid) {
        super(comment, resolver, uid);
    }

    @Override
    public CommentType getType() {
        return CommentType.Like;
    }
}
