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
	 * kind is checked only for 1 and 0; any other value makes both isKind methods false.
	 */
	public final boolean isKindOne() {
		return kind == 1;
	}

	public final boolean isKindZero() {
		return kind == 0;
	}


    
    
}
