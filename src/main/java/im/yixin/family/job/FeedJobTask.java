package im.yixin.family.job;

import im.yixin.family.network.Deferral;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A job for a FeedJobQueue. The queue calls prepare() when the job is added, holds the job while
 * any of its deferrals is not satisfied, then calls onStart() and execute() on a worker thread.
 * The hooks do nothing unless overridden.
 */
public abstract class FeedJobTask implements Serializable {

    private final List<Deferral> deferrals = new CopyOnWriteArrayList<>();

    /**
     * How many times the job has been added to a queue.
     */
    int addCount;

    public FeedJobTask(JobParams params) {
        deferrals.addAll(params.requirements);
    }

    /**
     * Called on the adding thread when the job is added to a queue.
     */
    public void prepare() {
    }

    /**
     * The work itself, run on a worker thread once every deferral is satisfied.
     */
    public abstract void execute() throws Exception;

    /**
     * Called on the worker thread right before the first execute() of a run.
     */
    public void onStart() {
    }

    /**
     * Called after execute() returned normally, before onFinish().
     */
    public void onSucceeded() {
    }

    /**
     * Called last after execute() returned normally.
     */
    public void onFinish() {
    }

    /**
     * Called when execute() threw and the job is not retried, before onError(Exception).
     */
    public void onFailed(Exception exception) {
    }

    /**
     * Called last when execute() threw and the job is not retried.
     */
    public void onError(Exception exception) {
    }

    /**
     * Called when the job is held back by a deferral that is not satisfied.
     */
    public void onDeferred(Deferral deferral) {
    }

    /**
     * Whether execute() should run again after this exception.
     */
    public boolean shouldRetry(Exception e) {
        return false;
    }

    /**
     * Whether the job can still succeed after this exception.
     */
    public boolean isRecoverable(Exception e) {
        return true;
    }

    /**
     * Whether this exception ends the job even when a retry is asked for.
     */
    public boolean shouldStop(Exception e) {
        return false;
    }

    /**
     * Called when the job is cancelled.
     */
    public void cancel() {
    }

    /**
     * Adds a deferral that the queue checks before the job's next run.
     */
    public void addDeferral(Deferral deferral) {
        deferrals.add(deferral);
    }

    /**
     * The job's deferrals. The list is live: removing from it lifts a hold at the next recheck.
     */
    public List<Deferral> getDeferrals() {
        return deferrals;
    }

    /**
     * False on the job's first add to a queue, true when it is added again.
     */
    public boolean isUpdate() {
        return addCount > 1;
    }
}
