/*
 * Builds FeedBundle objects from server protobuf replies. It merges user briefs into one uid-keyed
 * map and unwraps CommentInfo items into plain CommentObject lists. For stream results it matches
 * each stream feed to its comment array by feed id. The session user's own brief goes into the map
 * first when available, so briefs from the reply override it for the same uid.
 */
package im.yixin.family.proto.service.bundle;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;
import im.yixin.family.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从protobuf类型创建FeedBundle工厂类
 */
public class FeedBundleFactory {

    public static FeedBundle fromFeedObject(Common.FeedObject feedObject) {
        return new FeedBundle(feedObject);
    }

    /**
     * Single-feed form: briefs only, no commenters; null like or comment lists become empty lists.
     */
    public static FeedBundle fromParts(String uid, Common.FeedObject feed, List<Common.UserBrief> briefs, List<Feed.CommentInfo> likes, List<Feed.CommentInfo> comments) {
        Map<String, Common.UserBrief> users = buildUserMap(briefs, null);
        List<Common.CommentObject> likeList = toCommentObjects(likes);
        List<Common.CommentObject> commentList = toCommentObjects(comments);
        return new FeedBundle(uid, feed, likeList, commentList, users);
    }

    /**
     * Gives one bundle per stream feed, in input order, all sharing one user map. A feed with no
     * matching array gets empty likes and comments; if two arrays share a feed id, the first wins.
     * commentArray must be non-null.
     */
    public static List<FeedBundle> fromStreamFeeds(String uid, List<Feed.StreamFeed> streamFeeds, List<Common.UserBrief> briefs, List<Feed.CommentArray> commentArray, List<Common.UserBrief> commenters) {
        final Map<String, Common.UserBrief> users = buildUserMap(briefs, commenters);
        final List<FeedBundle> bundles = new ArrayList<>();
        for (Feed.StreamFeed streamFeed : streamFeeds) {
            // find comment array item
            Feed.CommentArray array = null;
            for (Feed.CommentArray commentArrayItem : commentArray) {
                if (streamFeed.getMember().getId() == commentArrayItem.getFeedId()) {
                    array = commentArrayItem;
                    break;
                }
            }

            List<Common.CommentObject> likes = toCommentObjects(array != null ? array.getLikesList() : null);
            List<Common.CommentObject> comments = toCommentObjects(array != null ? array.getCommentsList() : null);
            FeedBundle bundle = new FeedBundle(uid, streamFeed, likes, comments, users);
            bundles.add(bundle);
        }
        return bundles;
    }

    private static List<Common.CommentObject> toCommentObjects(List<Feed.CommentInfo> comments) {
        List<Common.CommentObject> commentList = new ArrayList<>();
        if (comments != null) {
            for (Feed.CommentInfo comment : comments) {
                commentList.add(comment.getCommentObject());
            }
        }

        return commentList;
    }

    /**
     * Later puts win: for a uid present in the self brief, briefs and commenters, the commenter
     * entry is kept.
     */
    private static Map<String, Common.UserBrief> buildUserMap(List<Common.UserBrief> briefs, List<Common.UserBrief> commenters) {
        final Map<String, Common.UserBrief> userMap = new HashMap<>();
        final Common.UserBrief self = selfBrief();
        if (self != null) {
            userMap.put(self.getUid(), self);
        }

        if (briefs != null) {
            for (Common.UserBrief brief : briefs) {
                userMap.put(brief.getUid(), brief);
            }
        }

        if (commenters != null) {
            for (Common.UserBrief commenter : commenters) {
                userMap.put(commenter.getUid(), commenter);
            }
        }

        return userMap;
    }

    /**
     * Requires a current session. Copies the uid, nickname and photo from the stored user info, or
     * returns null when none is stored.
     */
    private static Common.UserBrief selfBrief() {
        Common.UserInfo info = SessionManager.getInstance().getCurrentSession().getUserService().getMyUserInfo();
        return info == null ? null : Common.UserBrief.newBuilder().setUid(info.getUid()).setNickname(info.getNickname()).setPhoto(info.getPhoto()).build();
    }
}
