/*
 * Reports leaving a family, carrying that family's info under a fixed code; its single constructor
 * has no Throwable form.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyExitEvent extends FamilyBaseEvent {

    private final Common.FamilyInfo familyInfo;

    public FamilyExitEvent(Common.FamilyInfo familyInfo) {
        super(-2147287035);
        this.familyInfo = familyInfo;
    }

	public final Common.FamilyInfo getFamilyInfo() {
		return familyInfo;
	}

}
