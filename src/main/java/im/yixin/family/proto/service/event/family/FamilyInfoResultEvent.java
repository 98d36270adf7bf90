/*
 * Carries one family's info under its own fixed code, distinct from FamilyInfoEvent; the Throwable
 * constructor leaves it null, so getFamilyInfo returns null then.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyInfoResultEvent extends FamilyBaseEvent {
    //family info
    private final Common.FamilyInfo familyInfo;

    public FamilyInfoResultEvent(Common.FamilyInfo familyInfo) {
        super(-2147287038);
        this.familyInfo = familyInfo;
    }

    public FamilyInfoResultEvent(Throwable cause) {
        super(-2147287038, cause);
        this.familyInfo = null;
    }

	public final Common.FamilyInfo getFamilyInfo() {
		return familyInfo;
	}

}
