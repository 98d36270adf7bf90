/*
 * Event with no payload, carrying only a fixed code passed to ErrorEvent.
 */
package im.yixin.family.proto.service.event;

import im.yixin.family.proto.service.request.ErrorEvent;

public class PlainEvent extends ErrorEvent {
    public PlainEvent() {
        super(-2147352572);
    }
}
