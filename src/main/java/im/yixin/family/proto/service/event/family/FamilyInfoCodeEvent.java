/*
 * Base for family events that carry a caller-chosen code plus the family concerned: the success
 * form stores the whole FamilyInfo, the failure form only the id and a Throwable.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

public class FamilyInfoCodeEvent extends FamilyBaseEvent {
    private final String familyId;
    private final Common.FamilyInfo familyInfo;

    public FamilyInfoCodeEvent(int errorCode, Common.FamilyInfo familyInfo) {
        super(errorCode);
        // The id is read from familyInfo, so a null familyInfo throws NullPointerException here.
        this.familyId = familyInfo.getId();
        this.familyInfo = familyInfo;
    }

    public FamilyInfoCodeEvent(int errorCode, String familyId, Throwable cause) {
        super(errorCode, cause);
        this.familyId = familyId;
        // With no FamilyInfo in this form, getFamilyInfo returns null.
        this.familyInfo = null;
    }

	public final Common.FamilyInfo getFamilyInfo() {
		return familyInfo;
	}
}
