/*
 * A mutable pair of a family member and an int position. The member constructor fixes the position
 * at 0, and the position constructor leaves the member null.
 */
package im.yixin.family.ui.circle.model;

import im.yixin.family.protobuf.Common;

public class MemberSelection {

    public Common.FamilyMember member;
    public int position;

    public MemberSelection(int position) {
        this.position = position;
    }

    public MemberSelection(Common.FamilyMember member) {
        this.member = member;
        this.position = 0;
    }
}
