package im.yixin.family.job;

/**
 * Process-wide holder of the parameters for jobs that wait for nothing.
 */
public class FeedJobManager {

    private static final FeedJobManager instance = new FeedJobManager();

    private final JobParams dispatcher = JobParams.newBuilder().build();

    public static FeedJobManager getInstance() {
        return instance;
    }

    /**
     * Parameters for a job that runs as soon as its queue reaches it: no requirements, not
     * persistent.
     */
    public JobParams getDispatcher() {
        return dispatcher;
    }
}
