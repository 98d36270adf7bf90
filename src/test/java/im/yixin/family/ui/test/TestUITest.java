/*
 * Opens the developer test screen from the intent that ActivityNavigator.startTestUI starts, then
 * clicks its buttons in turn. It checks a toast, the row count of the test database and the class
 * of each screen each button starts.
 */
package im.yixin.family.ui.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.cache.db.TestDatabase;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.me.SelfCenterActivity;
import im.yixin.family.ui.test.share.TestShareActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;

/**
 * The developer test screen as ActivityNavigator.startTestUI opens it: its event comes back as a
 * toast, the database bench fills the test database, and the other buttons open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TestUITest {

    /**
     * Context used to open a second handle on the test database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Pops the next started intent from the activity's queue, so each call matches exactly one
     * earlier click. If the click started nothing, the intent is null and the call throws.
     */
    private String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void buttonsFireTheEventFillTheBenchAndOpenTheirScreens() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startTestUI(host);
        // Built from the intent the navigator started, so the screen receives the same extras and
        // component as it would on a device.
        TestUI ui = Robolectric.buildActivity(TestUI.class, shadowOf(host).getNextStartedActivity()).setup().get();

        ui.findViewById(R.id.fire_event).performClick();
        // Idling the main looper lets the posted event reach the screen and show its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YXFEventCodes.Test.NETWORK_CHANGE", ShadowToast.getTextOfLatestToast());

        ui.findViewById(R.id.test_dbh).performClick();
        // A separate handle on the same database, opened with its flag false. It is polled until
        // the bench's 50 rows are there, and then closed.
        final TestDatabase db = new TestDatabase(app, false);
        TestApp.await(() -> db.getKeyValues().size() == 50);
        db.close();

        ui.findViewById(R.id.start_ui).performClick();
        // start_ui opens another TestUI.
        assertEquals(TestUI.class.getName(), next(ui));
        ui.findViewById(R.id.timeline_ui).performClick();
        assertEquals(TimelineActivity.class.getName(), next(ui));
        ui.findViewById(R.id.setting).performClick();
        assertEquals(SelfCenterActivity.class.getName(), next(ui));
        ui.findViewById(R.id.share).performClick();
        assertEquals(TestShareActivity.class.getName(), next(ui));
    }
}
