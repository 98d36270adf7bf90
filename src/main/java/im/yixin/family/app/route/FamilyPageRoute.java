package im.yixin.family.app.route;

/**
 * A route to the family page, the timeline of the current family.
 */
public class FamilyPageRoute {

    private FamilyPageRoute() {
    }

    public static FamilyPageRoute create() {
        return new FamilyPageRoute();
    }
}
