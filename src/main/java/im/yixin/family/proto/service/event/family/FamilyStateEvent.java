/*
 * Payload-free family event with a fixed code, built plainly or with a Throwable.
 */
package im.yixin.family.proto.service.event.family;

public class FamilyStateEvent extends FamilyBaseEvent {
    public FamilyStateEvent() {
        super(-2147287018);
    }

    public FamilyStateEvent(Throwable cause) {
        super(-2147287018, cause);
    }

}
