package im.yixin.family.feed.event;

import im.yixin.family.event.YXFEvent;

/**
 * A family's job counts once none of its jobs is in flight. The counts stay zero until
 * updateCounts runs, which FeedJobManager.dispatch does just before firing.
 */
public class UploadRetryInfo extends YXFEvent implements FeedCountable {

    private String familyId;

    private int succeededCount;
    private int failedCount;
    private int pendingCount;

    public UploadRetryInfo(String familyId) {
        super(-1878982650);
        this.familyId = familyId;
    }

    @Override
    public String getFamilyId() {
        return familyId;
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

    @Override
    public String toString() {
        return "UploadRetryInfo{" +
                "familyId=" + familyId +
                ", succeededCount=" + succeededCount +
                ", failedCount=" + failedCount +
                ", pendingCount=" + pendingCount +
                '}';
    }

    @Override
    public void updateCounts(int pending, int succeeded, int failed, int deferred) {
        this.succeededCount = succeeded;
        this.failedCount = failed;
        this.pendingCount = deferred;
    }
}
