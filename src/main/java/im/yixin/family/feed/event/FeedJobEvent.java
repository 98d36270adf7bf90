/*
 * Base for the job events that FeedJobManager's onEvent switches on, pairing a publish task with
 * its feed; each subclass fixes the code. The constructor takes the task before the feed.
 */
package im.yixin.family.feed.event;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedJobEvent extends YXFEvent {
    private PublishFeedTask job;
    private Common.FeedObject feedObject;

    public FeedJobEvent(int code, PublishFeedTask job, Common.FeedObject feedObject) {
        super(code);
        this.job = job;
        this.feedObject = feedObject;
    }

    public PublishFeedTask getJob() {
        return job;
    }

    public Common.FeedObject getFeedObject() {
        return feedObject;
    }
}
