/*
 * Adapts a ListenableFuture of one response type to another. Completion, cancellation and
 * listeners are delegated to the wrapped future, and its result is converted in get. Subclasses
 * supply transform, which runs again on every get call with no caching. Listeners fire when the
 * delegate completes, whether or not any transform has run yet.
 */
package im.yixin.family.proto.service.request;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TransformingFuture<RespT, RespT2> implements ListenableFuture<RespT2> {
    private final ListenableFuture<RespT> delegate;

    public TransformingFuture(ListenableFuture<RespT> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public RespT2 get() throws InterruptedException, ExecutionException {
        // Exceptions from the delegate propagate unchanged, so transform only ever sees a
        // successful result.
        return transform(delegate.get());
    }

    @Override
    public RespT2 get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return transform(delegate.get(timeout, unit));
    }

    protected abstract RespT2 transform(RespT resp);
}
