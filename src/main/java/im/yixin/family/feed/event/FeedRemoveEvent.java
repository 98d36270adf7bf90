/*
 * Tells listeners a feed job left the queue; FeedJobManager fires it before dropping the job from
 * its added, failed and deferred maps.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedRemoveEvent extends FeedPublishEvent {
    public FeedRemoveEvent(Common.FeedObject feedObject, PublishFeedTask job) {
        super(-1878982654, feedObject, job);
    }

    @Override
    public String toString() {
        return "FeedPublishRemoveEvent{" +
                '}';
    }
}
