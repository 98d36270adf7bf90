/*
 * Tells listeners a feed job entered the queue; FeedJobManager fires it, then tracks the job in
 * its family's added map.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedAddEvent extends FeedPublishEvent {

    public FeedAddEvent(Common.FeedObject feedObject, PublishFeedTask job) {
        super(-1878982655, feedObject, job);
    }

    @Override
    public String toString() {
        return "FeedPublishAddEvent{" +
                '}';
    }


}
