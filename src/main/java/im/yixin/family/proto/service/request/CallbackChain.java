/*
 * Runs a sequence of request callbacks either back-to-back on the calling thread or by linking
 * each one's completion to the start of the next. Subclasses override shouldContinue to stop the
 * sequence after a given callback.
 */
package im.yixin.family.proto.service.request;

public class CallbackChain {

    private final RequestCallback[] callbacks;

    public CallbackChain(RequestCallback... callbacks) {
        this.callbacks = callbacks;
    }

    protected boolean shouldContinue(RequestCallback callback) {
        return true;
    }

    /**
     * In order, each callback runs with true and is checked before the next. Otherwise each
     * callback's listener is replaced by a link that starts the next one, only the first is
     * started here, and later steps wait for notifyListener. With no callbacks nothing runs.
     */
    public final void run(boolean executeInOrder) {
        for (int i = 0; i < callbacks.length; i++) {
            RequestCallback callback = callbacks[i];
            if (executeInOrder) {
                callback.execute(true);

                if (!shouldContinue(callback)) {
                    break;
                }
            } else {
                RequestCallback next = i < callbacks.length - 1
                        ? callbacks[i + 1]
                        : null;

                if (next != null) {
                    callback.setListener(new ChainLink(next));
                }
            }
        }

        if (!executeInOrder && callbacks.length > 0) {
            callbacks[0].execute(false);
        }
    }

    private final class ChainLink implements ResultCallback {

        private final RequestCallback next;

        private ChainLink(RequestCallback next) {
            this.next = next;
        }

        @Override
        public void onResult(RequestCallback back) {
            if (shouldContinue(back)) {
                next.execute(false);
            }
        }
    }
}
