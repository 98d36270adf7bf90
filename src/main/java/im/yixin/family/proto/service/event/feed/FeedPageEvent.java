package im.yixin.family.proto.service.event.feed;

public class FeedPageEvent extends FeedBaseEvent {
    private int kind;
    private long offset;
    private long limit;

    public FeedPageEvent(int kind, String key, long offset, long limit) {
        super(-2147418107, key);
        this.kind = kind;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * The paging values are kept on failure so the failed page can be identified.
     */
    public FeedPageEvent(int kind, String key, long offset, long limit, Throwable cause) {
        super(-2147418107, key, cause);
        this.kind = kind;
        this.offset = offset;
        this.limit = limit;
    }

    public long getLimit() {
        return limit;
    }

	public long getOffset() {
		return offset;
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
