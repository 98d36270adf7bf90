/*
 * Read-only, index-based view of a comment list, with listeners that its owner notifies after each
 * change.
 */
package im.yixin.family.feed;

import im.yixin.family.proto.service.bundle.CommentBundle;
import im.yixin.family.protobuf.Common;

import java.util.ArrayList;
import java.util.List;

public abstract class CommentRepository {

    public interface ChangeListener {

        void onChanged();
    }

    /**
     * Package-private so CommentManager in this package can walk it when a page arrives.
     */
    List<ChangeListener> listeners = new ArrayList<>();

    public void addListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    public abstract int size();

    public abstract CommentBundle getBundle(int index);

    public abstract Common.CommentObject getComment(int index);

    public abstract boolean hasMore();
}
