/*
 * Carries a single feed keyed by family id under a fixed code; the Throwable constructor sets feed
 * to null, so getFeed returns null.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.protobuf.Common;

public class FeedEvent extends FeedBaseEvent {
    private final Common.FeedObject feed;

    public FeedEvent(String familyId, Common.FeedObject feed) {
        super(-2147418111, familyId);
        this.feed = feed;
    }

    public FeedEvent(String familyId, Throwable cause) {
        super(-2147418111, familyId, cause);
        this.feed = null;
    }

	public Common.FeedObject getFeed() {
		return feed;
	}
}
