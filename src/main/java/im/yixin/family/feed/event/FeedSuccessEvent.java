/*
 * Tells listeners a feed job succeeded; FeedJobManager fires it and keeps it in the family's
 * succeeded map until the family goes idle.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedSuccessEvent extends FeedPublishEvent {

    public FeedSuccessEvent(Common.FeedObject feedObject, PublishFeedTask job) {
        super(-1878982651, feedObject, job);
    }

    @Override
    public String toString() {
        return "FeedPublishSuceessEvent{" +
                '}';
    }


}
