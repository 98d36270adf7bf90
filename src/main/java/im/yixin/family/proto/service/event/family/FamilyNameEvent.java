package im.yixin.family.proto.service.event.family;

public class FamilyNameEvent extends FamilyBaseEvent {

    private final String familyId;

    public FamilyNameEvent(String familyId) {
        super(-2147287037);
        this.familyId = familyId;
    }

    /**
     * The family id is kept on failure so handlers know which family the failed call was for.
     */
    public FamilyNameEvent(String familyId, Throwable cause) {
        super(-2147287037, cause);
        this.familyId = familyId;
    }

	public final String getFamilyId() {
		return familyId;
	}


}
