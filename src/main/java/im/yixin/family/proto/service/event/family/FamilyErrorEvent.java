/*
 * Family event with its own fixed code, built through FamilyInfoCodeEvent from a FamilyInfo, or
 * from only a family id and a Throwable.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyErrorEvent extends FamilyInfoCodeEvent {

    public FamilyErrorEvent(Common.FamilyInfo familyInfo) {
        super(-2147287027, familyInfo);
    }

    public FamilyErrorEvent(String familyId, Throwable cause) {
        super(-2147287027, familyId, cause);
    }

}
