package im.yixin.family.proto.service.streamfeed;

/**
 * One page request of a family's feed stream: feeds older than maxTime, at most count of them,
 * from the main stream or the fresh one.
 */
public class FeedCursor {
    private final long maxTime;
    private final int count;
    private final boolean main;

    public FeedCursor(long maxTime, int count, boolean main) {
        this.maxTime = maxTime;
        this.count = count;
        this.main = main;
    }

    public final boolean isMain() {
        return main;
    }

    public final long getMaxTime() {
        return maxTime;
    }

    public final int getCount() {
        return count;
    }

    /**
     * The score the page starts below.
     */
    public final long getTime() {
        return maxTime;
    }
}
