/*
 * Reuses objects of type T through a thread-safe queue. obtain takes a queued object, or calls
 * create when the queue is empty. The release methods reset an object with resetItem before
 * queuing it. Subclasses supply create and resetItem.
 */
package im.yixin.family.ui.timeline.c;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class ObjectPool<T> {

    private final int poolLimit = 255;
    private Queue<T> pool;

    public ObjectPool() {
        pool = new LinkedBlockingQueue<T>();
    }

    public final T obtain() {
        T item = pool.poll();
        if (item == null) {
            item = create();
        }
        return item;
    }

    /**
     * Once the queue holds 255 objects, further releases drop the object without resetting it.
     */
    public final void release(T object) {
        if (pool.size() < poolLimit) {
            resetItem(object);
            pool.add(object);
        }
    }

    public final void releaseAll(List<T> objects) {
        if (objects != null) {
            for (T object : objects) {
                release(object);
            }
            objects.clear();
        }
    }

    /**
     * Ignores the 255 limit, so the queue can grow past it until trim() polls it back down to 255.
     */
    public final void releaseUnchecked(T object) {
        resetItem(object);
        pool.add(object);
    }

    public final void releaseAllUnchecked(List<T> objects) {
        if (objects != null) {
            for (T object : objects) {
                releaseUnchecked(object);
            }
            objects.clear();
        }
    }

    public final void trim() {
        while (pool.size() > poolLimit) {
            pool.poll();
        }
    }

    protected abstract T create();

    protected abstract void resetItem(T item);
}
