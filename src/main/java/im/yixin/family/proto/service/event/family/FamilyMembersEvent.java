/*
 * Carries a family's member list under a fixed code, storing the list reference as given; the
 * Throwable constructor sets it to null.
 */
package im.yixin.family.proto.service.event.family;

import im.yixin.family.protobuf.Common;

import java.util.List;

public class FamilyMembersEvent extends FamilyBaseEvent {
    private final List<Common.FamilyMember> members;

    public FamilyMembersEvent(List<Common.FamilyMember> members) {
        super(-2147287019);
        this.members = members;
    }

    public FamilyMembersEvent(Throwable cause) {
        super(-2147287019, cause);
        this.members = null;
    }

	public final List<Common.FamilyMember> getMembers() {
		return members;
	}


}
