package im.yixin.family.job;

import android.content.Context;

import im.yixin.family.job.callback.FeedJobCallback;
import im.yixin.family.network.ChangeCallback;
import im.yixin.family.network.ChangeRegistrar;
import im.yixin.family.network.Deferral;
import im.yixin.family.network.NetworkChangeWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs FeedJobTasks on its own worker threads, one thread unless threads(int) says otherwise. A
 * job with an unsatisfied deferral is held until recheck(), resume() or a connectivity change, or
 * dropped by stop().
 */
public class FeedJobQueue {

    /**
     * How many times execute() runs at most for one run of a job.
     */
    private static final int MAX_ATTEMPTS = 3;

    private final FeedJobCallback callback;

    private final ExecutorService executor;

    private final List<FeedJobTask> heldJobs = new ArrayList<>();

    private final ChangeRegistrar watcher;

    private FeedJobQueue(Builder builder) {
        this.callback = builder.callback;
        final String name = builder.name;
        this.executor = Executors.newFixedThreadPool(builder.threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name);
            }
        });
        watcher = new NetworkChangeWatcher(builder.context);
        watcher.setCallback(new ChangeCallback() {
            @Override
            public void onChange() {
                recheck();
            }
        });
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Same as {@link #builder(Context)}.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Calls the job's prepare() on this thread, then queues the job.
     */
    public void addJob(FeedJobTask task) {
        task.addCount++;
        callback.onAdded(task);
        task.prepare();
        schedule(task);
    }

    /**
     * Same as {@link #addJob(FeedJobTask)}.
     */
    public void submit(FeedJobTask task) {
        addJob(task);
    }

    /**
     * Queues every held job again, so its deferrals are checked anew.
     */
    public void recheck() {
        List<FeedJobTask> jobs;
        synchronized (heldJobs) {
            jobs = new ArrayList<>(heldJobs);
            heldJobs.clear();
        }
        for (FeedJobTask task : jobs) {
            schedule(task);
        }
    }

    /**
     * Same as {@link #recheck()}.
     */
    public void resume() {
        recheck();
    }

    /**
     * Drops the held and queued jobs and ends the worker threads; connectivity changes no longer
     * recheck, and nothing runs on this queue again.
     */
    public void stop() {
        watcher.setCallback(null);
        synchronized (heldJobs) {
            heldJobs.clear();
        }
        executor.shutdownNow();
    }

    private void schedule(final FeedJobTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runJob(task);
            }
        });
    }

    private void runJob(FeedJobTask task) {
        for (Deferral deferral : task.getDeferrals()) {
            if (!deferral.isSatisfied()) {
                synchronized (heldJobs) {
                    heldJobs.add(task);
                }
                callback.onDeferred(task, deferral);
                task.onDeferred(deferral);
                return;
            }
        }

        task.onStart();
        for (int attempt = 1; ; attempt++) {
            try {
                task.execute();
                break;
            } catch (Exception e) {
                if (attempt < MAX_ATTEMPTS && task.shouldRetry(e) && task.isRecoverable(e)
                        && !task.shouldStop(e)) {
                    callback.onRetry(task, e, attempt);
                } else {
                    callback.onFailed(task, e);
                    task.onFailed(e);
                    task.onError(e);
                    return;
                }
            }
        }
        callback.onSucceeded(task);
        task.onSucceeded();
        task.onFinish();
    }

    public static class Builder {

        private final Context context;

        private String name;

        private FeedJobCallback callback;

        private int threads = 1;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Names the queue and its worker threads.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Same as {@link #name(String)}.
         */
        public Builder setId(String id) {
            return name(id);
        }

        public Builder callback(FeedJobCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Same as {@link #callback(FeedJobCallback)}.
         */
        public Builder setCallback(FeedJobCallback callback) {
            return callback(callback);
        }

        /**
         * Number of worker threads; 1 by default.
         */
        public Builder threads(int threads) {
            this.threads = threads;
            return this;
        }

        /**
         * Takes the caller's queue mode. Every queue runs its jobs the same way.
         */
        public Builder setMode(int mode) {
            return this;
        }

        public FeedJobQueue build() {
            return new FeedJobQueue(this);
        }
    }
}
