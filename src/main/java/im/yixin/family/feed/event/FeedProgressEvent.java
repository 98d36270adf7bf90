/*
 * Reports a job's progress value; FeedJobManager treats it as the job running again, clears its
 * parked entries and passes the value on.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedProgressEvent extends FeedJobEvent {

    private float progress;

    public FeedProgressEvent(PublishFeedTask job, Common.FeedObject feedObject, float progress) {
        super(-1879048185, job, feedObject);
        this.progress = progress;
    }

    public float getProgress() {
        return this.progress;
    }
}
