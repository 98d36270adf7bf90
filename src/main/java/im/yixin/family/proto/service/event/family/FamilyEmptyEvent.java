/*
 * Payload-free family event with a fixed code, built plainly or with a Throwable.
 */
package im.yixin.family.proto.service.event.family;

public class FamilyEmptyEvent extends FamilyBaseEvent {
    public FamilyEmptyEvent() {
        super(-2147287017);
    }

    public FamilyEmptyEvent(Throwable cause) {
        super(-2147287017, cause);
    }

}
