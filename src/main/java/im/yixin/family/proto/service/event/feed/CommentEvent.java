/*
 * Carries one comment and uses the comment's family id as the FeedBaseEvent key, in both the
 * success and the failure form.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.protobuf.Common;

public class CommentEvent extends FeedBaseEvent {

    private Common.CommentObject comment;

    public CommentEvent(Common.CommentObject comment) {
        // getFamilyId is called in both constructors, so a null comment throws
        // NullPointerException even when reporting a failure.
        super(-2147418108, comment.getFamilyId());
        this.comment = comment;
    }

    public CommentEvent(Common.CommentObject comment, Throwable cause) {
        super(-2147418108, comment.getFamilyId(), cause);
        this.comment = comment;
    }

    public final Common.CommentObject getComment() {
        return comment;
    }

    public final boolean isLike() {
        // Type 1 is a like and type 0 a reply; any other type makes both isLike and isReply false.
        return comment.getType() == 1;
    }

    public final boolean isReply() {
        return comment.getType() == 0;
    }
}
