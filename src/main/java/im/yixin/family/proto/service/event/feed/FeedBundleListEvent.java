/*
 * Carries a page of feed bundles with the FeedCursor it came from, under a key and fixed code; the
 * cursor is kept on failure too, while the list is null.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.streamfeed.FeedCursor;

import java.util.List;

public class FeedBundleListEvent extends FeedBaseEvent {
    private final FeedCursor timeSource;
    private final List<FeedBundle> bundles;

    public FeedBundleListEvent(String key, FeedCursor timeSource, List<FeedBundle> bundles) {
        super(-2147418109, key);
        this.timeSource = timeSource;
        this.bundles = bundles;
    }

    public FeedBundleListEvent(String key, FeedCursor timeSource, Throwable cause) {
        super(-2147418109, key, cause);
        this.timeSource = timeSource;
        this.bundles = null;
    }

    public final long getTimestamp() {
        // Asks the cursor for its time on each call, so it works in both forms but throws if the
        // cursor is null.
        return timeSource.getTime();
    }

    public final List<FeedBundle> getBundles() {
        return bundles;
    }

    public final int getBundleCount() {
        // A failed event has no list, so this returns 0 rather than throwing.
        return bundles == null ? 0 : bundles.size();
    }
}
