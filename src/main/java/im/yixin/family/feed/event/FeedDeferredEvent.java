/*
 * Event for a feed job that is held back by a Deferral; it carries that requirement and the
 * family's job counts. FeedJobManager files it in its failed or deferred map. Just before firing
 * it, FeedJobManager stamps the counts through updateCounts, so the getters read zero until the
 * event is first dispatched.
 */
package im.yixin.family.feed.event;

import im.yixin.family.feed.publish.NeverDeferred;
import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.network.Deferral;
import im.yixin.family.job.network.SecondaryDeferral;
import im.yixin.family.protobuf.Common;

public class FeedDeferredEvent extends FeedPublishEvent implements FeedCountable {

    /**
     * Set once in the constructor; isPrimaryRequirement and isSecondaryRequirement test its class.
     */
    private Deferral requirement;

    private int pendingCount;
    private int succeededCount;
    private int failedCount;
    private int deferredCount;

    public FeedDeferredEvent(Common.FeedObject feedObject, PublishFeedTask job, Deferral requirement) {
        super(-1878982653, feedObject, job);
        this.requirement = requirement;
    }

    /**
     * True for a NeverDeferred hold, which only resumeFailedPost lifts. A requirement that is
     * neither NeverDeferred nor SecondaryDeferral makes both checks false.
     */
    public boolean isPrimaryRequirement() {
        return requirement instanceof NeverDeferred;
    }

    /**
     * True for a SecondaryDeferral; FeedJobManager files such a requirement in its deferred map,
     * not the failed one.
     */
    public boolean isSecondaryRequirement() {
        return requirement instanceof SecondaryDeferral;
    }

    public int getSucceededCount() {
        return succeededCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getDeferredCount() {
        return deferredCount;
    }

    @Override
    public String toString() {
        return "FeedPublishDeferredEvent{" +
                "requirement=" + requirement +
                ", succeedFeedSize=" + succeededCount +
                ", failedFeedSize=" + failedCount +
                ", deferredFeedSize=" + deferredCount +
                '}';
    }

    /**
     * Overwrites all counts on each dispatch, so a replayed event shows the numbers from its
     * latest firing.
     */
    @Override
    public void updateCounts(int pending, int succeeded, int failed, int deferred) {
        this.pendingCount = pending;
        this.succeededCount = succeeded;
        this.failedCount = failed;
        this.deferredCount = deferred;
    }
}
