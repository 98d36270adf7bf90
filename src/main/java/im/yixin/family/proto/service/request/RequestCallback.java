/*
 * Base for one request: it holds the response or error, calls the onResult or onError hook, then
 * reports itself to a single listener, which is how CallbackChain moves to the next step. execute
 * starts the request, and complete or fail stores the outcome and notifies the listener in one
 * call.
 */
package im.yixin.family.proto.service.request;

public abstract class RequestCallback<RespT> {

    private RespT result;
    private Throwable error;

    private ResultCallback listener;

    protected void onResult(RespT result) {
    }

    protected void onError(Throwable e) {
    }

    public final RespT getResult() {
        return result;
    }

    public final Throwable getError() {
        return error;
    }

    public final RequestCallback<RespT> setListener(ResultCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Exceptions from the hook are printed and swallowed, so complete still reaches
     * notifyListener.
     */
    protected final void setResult(RespT result) {
        this.result = result;
        try {
            onResult(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected final void setError(Throwable error) {
        this.error = error;
        try {
            onError(error);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected final void setErrorQuietly(Throwable error) {
        this.error = error;
        try {
            onError(error);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a listener; setListener replaces the listener rather than adding one.
     */
    protected final void notifyListener() {
        if (listener != null) {
            listener.onResult(this);
        }
    }

    protected final void complete(RespT result) {
        setResult(result);
        notifyListener();
    }

    protected final void fail(Throwable error) {
        setError(error);
        notifyListener();
    }

    /**
     * Uses the ServiceName annotation on the concrete class when present, else its simple name,
     * inside angle brackets; an unannotated class Foo gives "<Foo>".
     */
    public String describe() {
        String serviceName = getAnnotatedName(getClass());
        return "<" + (serviceName == null ? getClass().getSimpleName() : serviceName) + ">";
    }

    private static String getAnnotatedName(Class<? extends RequestCallback> clazz) {
        ServiceName annotation = clazz.getAnnotation(ServiceName.class);
        return annotation != null ? annotation.name() : null;
    }

    /**
     * stepForward is true when CallbackChain runs callbacks in order and false when it chains them
     * through listeners.
     */
    public abstract void execute(boolean stepForward);
}
