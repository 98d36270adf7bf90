/*
 * Reports a finished job with its feed both as first sent and as updated; FeedJobManager turns it
 * into a FeedSuccessEvent built from the first feed.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedUpdateEvent extends FeedJobEvent {

    private Common.FeedObject updatedFeed;

    public FeedUpdateEvent(PublishFeedTask job, Common.FeedObject feedObject, Common.FeedObject updatedFeed) {
        super(-1879048189, job, feedObject);
        this.updatedFeed = updatedFeed;
    }

    public Common.FeedObject getUpdatedFeed() {
        return updatedFeed;
    }
}
