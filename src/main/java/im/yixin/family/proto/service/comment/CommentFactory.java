/*
 * Picks the view class for a record: type 1 gives a LikeEntry; otherwise a non-empty reply uid
 * gives a ReplyEntry, and anything else a CommentEntry.
 */
package im.yixin.family.proto.service.comment;

import android.text.TextUtils;

import im.yixin.family.protobuf.Common;

public class CommentFactory {

    public static FeedComment create(Common.CommentObject comment, NameResolver resolver, String uid) {
        return comment.getType() == 1
            ? new LikeEntry(comment, resolver, uid)
            : !TextUtils.isEmpty(comment.getReplyUid())
                ? new ReplyEntry(comment, resolver, uid)
                : new CommentEntry(comment, resolver, uid);
    }
}
