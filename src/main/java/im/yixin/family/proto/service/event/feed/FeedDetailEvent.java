/*
 * Carries one feed's detail under a key and fixed code, always together with the requested feed
 * id; unlike the other feed events, the failure form also takes a FeedObject.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.protobuf.Common;

public class FeedDetailEvent extends FeedBaseEvent {

    private final Common.FeedObject feed;
    private final long feedId;

    public FeedDetailEvent(String key, long feedId, Common.FeedObject feed) {
        super(-2147418110, key);
        this.feed = feed;
        // The id is stored apart from feed, so it is still available when feed itself is not.
        this.feedId = feedId;
    }

    public FeedDetailEvent(String key, long feedId, Common.FeedObject feed, Throwable cause) {
        super(-2147418110, key, cause);
        this.feed = feed;
        this.feedId = feedId;
    }



	public final Common.FeedObject getFeed() {
		return feed;
	}

	public final long getFeedId() {
		return feedId;
	}

}
