/*
 * Result event for one page of feeds. On success it holds the feeds, their scores, users by string
 * key, comment arrays by long key and a paging cursor. On failure it holds only the cause.
 */
package im.yixin.family.proto.service.event2;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;

import java.util.List;
import java.util.Map;

public class FeedListResponse extends ErrorEvent {
    private List<Common.FeedObject> feeds;
    private List<Long> scores;
    private Map<String, Common.UserBrief> users;
    private Map<Long, Feed.CommentArray> comments;
    private long cursor;

    public FeedListResponse(List<Common.FeedObject> feeds, List<Long> scores,
                            Map<String, Common.UserBrief> users,
                            Map<Long, Feed.CommentArray> comments, long cursor) {
        super(-2147155965);
        this.feeds = feeds;
        this.scores = scores;
        this.users = users;
        this.comments = comments;
        this.cursor = cursor;
    }

    /**
     * All five fields stay unset on this path: the four collections are null and cursor is 0, so a
     * caller must check before iterating.
     */
    public FeedListResponse(Throwable cause) {
        super(-2147155965, cause);
    }

    public List<Common.FeedObject> getFeeds() {
        return feeds;
    }

    public List<Long> getScores() {
        return scores;
    }

    public Map<String, Common.UserBrief> getUsers() {
        return users;
    }

    public Map<Long, Feed.CommentArray> getComments() {
        return comments;
    }

    public long getCursor() {
        return cursor;
    }
}
