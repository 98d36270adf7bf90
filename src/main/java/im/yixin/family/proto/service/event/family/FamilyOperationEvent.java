/*
 * Family event with its own fixed code built through FamilyInfoCodeEvent, from a FamilyInfo or
 * from a family id plus a Throwable.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyOperationEvent extends FamilyInfoCodeEvent {

    public FamilyOperationEvent(Common.FamilyInfo familyInfo) {
        super(-2147287029, familyInfo);
    }

    public FamilyOperationEvent(String familyId, Throwable cause) {
        super(-2147287029, familyId, cause);
    }
}
