package im.yixin.family.job.callback;

import im.yixin.family.job.FeedJobTask;
import im.yixin.family.network.Deferral;
import im.yixin.util.log.Logger;

/**
 * Hears what a FeedJobQueue does with its jobs and logs it.
 */
public class FeedJobCallback {

    private static final String TAG = FeedJobCallback.class.getName();

    /**
     * Called when a job is added, before its prepare().
     */
    public void onAdded(FeedJobTask task) {
        Logger.debug(TAG, "added:" + task);
    }

    /**
     * Called when a job is held back by the given deferral.
     */
    public void onDeferred(FeedJobTask task, Deferral deferral) {
        Logger.debug(TAG, "deferred:" + task + " by " + deferral);
    }

    /**
     * Called when a job's execute() threw and is about to run again.
     */
    public void onRetry(FeedJobTask task, Exception e, int attempt) {
        Logger.warn(TAG, "retry:" + task + " after attempt " + attempt + ": " + e);
    }

    /**
     * Called when a job's execute() returned normally.
     */
    public void onSucceeded(FeedJobTask task) {
        Logger.debug(TAG, "succeeded:" + task);
    }

    /**
     * Called when a job failed and is not retried.
     */
    public void onFailed(FeedJobTask task, Exception e) {
        Logger.error(TAG, "failed:" + task, e);
    }
}
