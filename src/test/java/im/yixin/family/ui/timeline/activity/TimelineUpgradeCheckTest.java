/*
 * Drives the timeline activity under Robolectric through the timed upgrade check, with the test
 * backend offering an upgrade response for version 99. Each check resets the last-check time, lets
 * the main looper run, waits for a recorded event, then returns any new showing upgrade dialog.
 * The test ignores an ordinary upgrade and expects no dialog on the next check. It then expects a
 * forced upgrade of the same version to show again, with its ignore button invisible.
 */
package im.yixin.family.ui.timeline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.common.widget.UpgradeDialog;

import java.time.Duration;
import java.util.List;

/**
 * The timed upgrade check the timeline runs: an ignored version is not offered again by it, a
 * forced upgrade is, and cannot be ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineUpgradeCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by TestApp.record in setUp; timedCheck waits on it for the check's event.
     */
    private List<YXFEvent> events;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
        events = TestApp.record();
    }

    @After
    public void tearDown() throws Exception {
        // Passes null to withdraw the offered upgrade, so the offer does not carry over into later
        // tests.
        TestApp.backend().offerUpgrade(null);
    }

    private static void offer(User.UserPrepareResponse.PrepareCode code) throws Exception {
        TestApp.backend().offerUpgrade(User.UserPrepareResponse.newBuilder().setCode(code).setVersion(99)
                .setContent("Faster photos").setUrl("http://127.0.0.1/family-99.apk").build());
    }

    /** Six hours after the last check, the timeline opens and checks; the dialog it left, if any. */
    private Dialog timedCheck() throws Exception {
        // Zeroing the last-check time makes the timed check due when the activity opens.
        SettingsHolder.getInstance().setLastCheckUpgrade(0);
        // Kept so that a dialog left by an earlier call is not taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(TimelineActivity.class, new Intent(app, TimelineActivity.class)).setup();
        // Runs the main-looper work posted during the first second after the activity starts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.awaitEvent(events, -2147024895);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is new, is an UpgradeDialog and is still showing.
        return latest != before && latest instanceof UpgradeDialog && latest.isShowing() ? latest : null;
    }

    @Test
    public void ignoredVersionIsNotOfferedAgainUnlessForced() throws Exception {
        TestApp.register("13900004043");
        offer(User.UserPrepareResponse.PrepareCode.UPGRADE);

        Dialog dialog = timedCheck();
        dialog.findViewById(R.id.ignore_btn).performClick();

        assertFalse(dialog.isShowing());
        // Version 99 is not offered again once it has been ignored.
        assertEquals(null, timedCheck());
        offer(User.UserPrepareResponse.PrepareCode.FORCED_UPGRADE);
        dialog = timedCheck();
        assertTrue(dialog != null);
        // A forced upgrade hides the ignore button, so the user cannot ignore it.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ignore_btn).getVisibility());
    }
}
