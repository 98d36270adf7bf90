/*
 * Base for the feed events that FeedJobManager fires and keeps in its per-family maps; it holds
 * the feed, the task and the event code. Unlike FeedJobEvent, the constructor takes the feed
 * before the task.
 */
package im.yixin.family.feed.event;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

public class FeedPublishEvent extends YXFEvent {

    private int code;
    private Common.FeedObject feedObject;
    private PublishFeedTask job;

    public FeedPublishEvent(int code, Common.FeedObject feedObject, PublishFeedTask job) {
        super(code);
        this.code = code;
        this.feedObject = feedObject;
        this.job = job;
    }

    public Common.FeedObject getFeedObject() {
        return feedObject;
    }

    public PublishFeedTask getJob() {
        return job;
    }

    /**
     * Returns null when no feed was given; this inherited method also fulfils FeedCountable for
     * FeedDeferredEvent.
     */
    public String getFamilyId() {
        if (feedObject != null) {
            return feedObject.getFamilyId();
        }

        return null;
    }

    @Override
    public String toString() {
        return "FeedPublishEvent{" +
                "code=" + code +
                "feedObject=" + feedObject +
                ", job=" + job +
                '}';
    }
}
