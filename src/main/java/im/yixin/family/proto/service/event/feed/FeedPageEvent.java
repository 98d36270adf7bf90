package im.yixin.family.proto.service.event.feed;

public class FeedPageEvent extends FeedBaseEvent {
    private int kind;
    private long feedId;
    private long commentId;

    public FeedPageEvent(int kind, String key, long feedId, long commentId) {
        super(-2147418107, key);
        this.kind = kind;
        this.feedId = feedId;
        this.commentId = commentId;
    }

    /**
     * The feed and comment ids are kept on failure so the failed delete can be identified.
     */
    public FeedPageEvent(int kind, String key, long feedId, long commentId, Throwable cause) {
        super(-2147418107, key, cause);
        this.kind = kind;
        this.feedId = feedId;
        this.commentId = commentId;
    }

    public long getCommentId() {
        return commentId;
    }

	public long getFeedId() {
		return feedId;
	}

	/**
	 * kind 1 is a like and 0 a comment; any other value makes both methods false.
	 */
	public final boolean isLike() {
		return kind == 1;
	}

	public final boolean isComment() {
		return kind == 0;
	}


    
    
}
