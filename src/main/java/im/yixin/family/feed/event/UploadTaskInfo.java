package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.protobuf.Common;

/**
 * Progress of the feed being uploaded, with its family's job counts. The counts stay zero until
 * updateCounts runs, which FeedJobManager.dispatch does just before firing.
 */
public class UploadTaskInfo extends FeedPublishEvent implements FeedCountable {

    private float progress;

    private int sendingCount;
    private int succeededCount;
    private int failedCount;
    private int pendingCount;

    public UploadTaskInfo(Common.FeedObject feedObject, PublishFeedTask job, float progress) {
        super(-1878982652, feedObject, job);
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Jobs sending, succeeded, failed and waiting, together.
     */
    public int getTotalCount() {
        return sendingCount + succeededCount + failedCount + pendingCount;
    }

    public int getSucceededCount() {
        return succeededCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    /**
     * Jobs held back and waiting to run.
     */
    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * Jobs in flight, this one included.
     */
    public int getSendingCount() {
        return sendingCount;
    }

    public Common.FeedObject getFeed() {
        return getFeedObject();
    }

    @Override
    public String toString() {
        return "UploadTaskInfo{" +
                "progress=" + progress +
                ", sendingCount=" + sendingCount +
                ", succeededCount=" + succeededCount +
                ", failedCount=" + failedCount +
                ", pendingCount=" + pendingCount +
                '}';
    }

    @Override
    public void updateCounts(int pending, int succeeded, int failed, int deferred) {
        this.sendingCount = pending;
        this.succeededCount = succeeded;
        this.failedCount = failed;
        this.pendingCount = deferred;
    }
}
