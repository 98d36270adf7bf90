/*
 * Shared parent for family events that adds nothing to ErrorEvent and forwards the code chosen by
 * the subclass, with or without a cause.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.proto.service.request.ErrorEvent;

public class FamilyBaseEvent extends ErrorEvent {

    public FamilyBaseEvent(int errorCode) {
        super(errorCode);
    }

    public FamilyBaseEvent(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

}
