/*
 * Event carrying one ReadState; it has no cause constructor, so it always sends the same code with
 * the given result.
 */
package im.yixin.family.proto.service.event2;

import im.yixin.family.proto.service.ReadState;
import im.yixin.family.proto.service.request.ErrorEvent;

public class FeedPayloadResponse extends ErrorEvent {
    private final ReadState result;

    public FeedPayloadResponse(ReadState result) {
        super(-2147155963);
        this.result = result;
    }

    public final ReadState getResult() {
        return result;
    }
}
