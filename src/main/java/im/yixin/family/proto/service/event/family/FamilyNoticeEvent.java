/*
 * Family event with its own fixed code built through FamilyInfoCodeEvent, from a FamilyInfo or
 * from a family id and a Throwable.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyNoticeEvent extends FamilyInfoCodeEvent {

    public FamilyNoticeEvent(Common.FamilyInfo familyInfo) {
        super(-2147287028, familyInfo);
    }

    public FamilyNoticeEvent(String familyId, Throwable cause) {
        super(-2147287028, familyId, cause);
    }
}
