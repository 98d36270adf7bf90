package im.yixin.family.proto.service.event2;

import android.util.Pair;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of comments, with the scores, feeds and users that go with it, plus a cursor.
 */
public class CommentFeedResponse extends ErrorEvent {
    private List<Common.CommentObject> comments;
    private List<Long> scores;
    private Map<Pair<String, Long>, Common.FeedObject> feeds;
    private Map<String, Common.UserBrief> users;
    private long cursor;

    /**
     * The failure path starts comments, feeds and users empty, so those getters never return null
     * here. Scores stays null and cursor stays 0.
     */
    public CommentFeedResponse(Throwable error) {
        super(-2147155967, error);
        comments = new ArrayList<Common.CommentObject>();
        feeds = new HashMap<Pair<String, Long>, Common.FeedObject>();
        users = new HashMap<String, Common.UserBrief>();
    }

    public CommentFeedResponse(List<Common.CommentObject> comments,
                               List<Long> scores,
                               Map<Pair<String, Long>, Common.FeedObject> feeds,
                               Map<String, Common.UserBrief> users,
                               long cursor) {
        // The collections are kept by reference, not copied. Success uses the same code as
        // failure.
        super(-2147155967);
        this.comments = comments;
        this.scores = scores;
        this.feeds = feeds;
        this.users = users;
        this.cursor = cursor;
    }

    public List<Common.CommentObject> getComments() {
        return comments;
    }

    public List<Long> getScores() {
        return scores;
    }

    public Map<Pair<String, Long>, Common.FeedObject> getFeeds() {
        return feeds;
    }

    public Map<String, Common.UserBrief> getUsers() {
        return users;
    }

    public long getCursor() {
        return cursor;
    }
}
