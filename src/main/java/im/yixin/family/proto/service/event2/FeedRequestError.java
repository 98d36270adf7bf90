/*
 * Feed error event that sends one fixed code, with or without a cause.
 */
package im.yixin.family.proto.service.event2;

import im.yixin.family.proto.service.request.ErrorEvent;

public class FeedRequestError extends ErrorEvent {
    public FeedRequestError() {
        super(-2147155966);
    }

    public FeedRequestError(Throwable cause) {
        super(-2147155966, cause);
    }
}
