/*
 * View of a plain comment, reporting type Comment and exposing its text; ReplyEntry extends it and
 * overrides the type.
 */
package im.yixin.family.proto.service.comment;

import im.yixin.family.protobuf.Common;

public class CommentEntry extends FeedComment {

    CommentEntry(Common.CommentObject comment, NameResolver resolver, String uid) {
        super(comment, resolver, uid);
    }

    @Override
    public CommentType getType() {
        return CommentType.Comment;
    }

    public final String getContent() {
        return comment.getContent();
    }
}
