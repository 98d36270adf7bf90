package im.yixin.family.proto.service.event.family;

public class FamilyNameEvent extends FamilyBaseEvent {

    private final String familyName;

    public FamilyNameEvent(String familyName) {
        super(-2147287037);
        this.familyName = familyName;
    }

    /**
     * The name is kept on failure so handlers know which name the failed call carried.
     */
    public FamilyNameEvent(String familyName, Throwable cause) {
        super(-2147287037, cause);
        this.familyName = familyName;
    }

	public final String getFamilyName() {
		return familyName;
	}


}
