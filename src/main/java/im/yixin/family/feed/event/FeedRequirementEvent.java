/*
 * Reports the Deferral a job must wait on; FeedJobManager files it as failed when it is a
 * NeverDeferred and as deferred otherwise.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.network.Deferral;
import im.yixin.family.protobuf.Common;

public class FeedRequirementEvent extends FeedJobEvent {

    private Deferral requirement;

    public FeedRequirementEvent(PublishFeedTask job, Common.FeedObject feedObject, Deferral requirement) {
        super(-1879048186, job, feedObject);
        this.requirement = requirement;
    }

    public Deferral getRequirement() {
        return requirement;
    }
}
