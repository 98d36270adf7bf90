/*
 * Index-based view of a feed list whose listeners hear whether each page fetch succeeded.
 */
package im.yixin.family.feed;

import im.yixin.family.proto.service.bundle.FeedBundle;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedBundleList {

    public interface ResultListener {

        void onResult(boolean success, Integer error);
    }

    /**
     * Package-private so FeedListManager can notify these listeners directly.
     */
    List<ResultListener> listeners = new ArrayList<>();

    public void addListener(ResultListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ResultListener listener) {
        this.listeners.remove(listener);
    }

    public abstract int size();

    public abstract FeedBundle getBundle(int index);

    public abstract boolean hasMore();
}
