/*
 * Carries one family's info under a fixed code; the Throwable constructor sets it to null, so
 * getFamilyInfo returns null after a failed call.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyInfoEvent extends FamilyBaseEvent {
    private final Common.FamilyInfo familyInfo;

    public FamilyInfoEvent(Common.FamilyInfo familyInfo) {
        super(-2147287039);
        this.familyInfo = familyInfo;
    }

    public FamilyInfoEvent(Throwable cause) {
        super(-2147287039, cause);
        this.familyInfo = null;
    }

	public final Common.FamilyInfo getFamilyInfo() {
		return familyInfo;
	}

}
