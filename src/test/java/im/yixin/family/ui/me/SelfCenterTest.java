/*
 * Exercises the self center as ActivityNavigator opens it, and provides static helpers that other
 * tests in the package reuse. openSelfCenter captures the intent the navigator starts and builds
 * the activity from it. row scrolls the list until a bound row carries the wanted text, and next
 * reads the class of the most recently started activity. Each test registers a fresh account, and
 * most wait for a backend event with a fixed code before opening the screen. The tests then click
 * rows and inspect the resulting intents or stored preferences.
 */
package im.yixin.family.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feedback.FeedbackActivity;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.message.activity.MessageCenterActivity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The self center as the timeline opens it: its rows open their screens, and the mute, vibrate and
 * Wi-Fi-only switches are stored and read back by the next start, and a confirmed logout signs out;
 * the feedback row opens the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterTest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Builds a plain host activity so the navigator has something to start from, then builds
     * SelfCenterActivity from the exact intent the navigator produced, so any extras it adds are
     * present. The trailing idle lets queued main-thread work, such as list binding, run before
     * the caller looks up rows.
     */
    static SelfCenterActivity openSelfCenter() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openSelfCenter(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        SelfCenterActivity center = Robolectric.buildActivity(SelfCenterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return center;
    }

    /** The row of the list showing the text, scrolled into view. */
    static View row(Activity activity, int listId, String text) {
        // Rows are visited one by one because a RecyclerView binds holders only near what is on
        // screen. Each position is scrolled to and the looper idled before its holder is
        // requested, and the holder can still be null. Reaching the end without a match throws an
        // AssertionError that names the text.
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the argument; the
     * starting view itself counts, and a partial match does not.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pops one intent from the activity's shadow, so each call consumes it; returns null when
     * nothing was started.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void rowsShowTheUserAndOpenTheirScreens() throws Exception {
        // Events are recorded from before registration, so the event awaited after it lands in the
        // list.
        List<YXFEvent> events = TestApp.record();
        TestApp.register("13900003001");
        TestApp.awaitEvent(events, -2147352573);
        SelfCenterActivity center = openSelfCenter();

        // Each click is followed at once by next(), which consumes the intent, so every assertion
        // sees only the screen opened by its own row.
        row(center, R.id.self_center_list, center.getString(R.string.self_info)).performClick();
        assertEquals(SelfInfoEditActivity.class.getName(), next(center));
        row(center, R.id.self_center_list, center.getString(R.string.account_and_pwd)).performClick();
        assertEquals(AccountPwdActivity.class.getName(), next(center));
        row(center, R.id.self_center_list, center.getString(R.string.self_center_message)).performClick();
        assertEquals(MessageCenterActivity.class.getName(), next(center));
        row(center, R.id.self_center_list, center.getString(R.string.about_app)).performClick();
        assertEquals(AboutActivity.class.getName(), next(center));
    }

    @Test
    public void switchesAreStoredAndReadBackAfterRestart() throws Exception {
        List<YXFEvent> events = TestApp.record();
        TestApp.register("13900003002");
        TestApp.awaitEvent(events, -2147352573);
        SelfCenterActivity center = openSelfCenter();
        // Every switch has the shared id toggle_btn, so each lookup is scoped to the row found by
        // its label.
        Switch mute = (Switch) row(center, R.id.self_center_list, center.getString(R.string.setting_mute)).findViewById(R.id.toggle_btn);
        Switch vibrate = (Switch) row(center, R.id.self_center_list, center.getString(R.string.setting_vibrate)).findViewById(R.id.toggle_btn);
        Switch wifi = (Switch) row(center, R.id.self_center_list, center.getString(R.string.setting_wifi_upload)).findViewById(R.id.toggle_btn);
        // Defaults for a new account: mute off, vibrate on, Wi-Fi-only upload on.
        assertFalse(mute.isChecked());
        assertTrue(vibrate.isChecked());
        assertTrue(wifi.isChecked());

        // One click each flips all three, so after restart the expected values are the inverse of
        // the defaults.
        mute.performClick();
        vibrate.performClick();
        wifi.performClick();

        // Reading PreferenceDatabase after the restart shows the values were written to storage
        // and not just held by the widgets; the reopened screen must then show them again.
        TestApp.restart();
        assertTrue(PreferenceDatabase.getCurrent().getCommStore().isMuteEnabled());
        assertFalse(PreferenceDatabase.getCurrent().getCommStore().isOnlyWifiUpload());
        center = openSelfCenter();
        assertTrue(((Switch) row(center, R.id.self_center_list, center.getString(R.string.setting_mute)).findViewById(R.id.toggle_btn)).isChecked());
        assertFalse(((Switch) row(center, R.id.self_center_list, center.getString(R.string.setting_vibrate)).findViewById(R.id.toggle_btn)).isChecked());
        assertFalse(((Switch) row(center, R.id.self_center_list, center.getString(R.string.setting_wifi_upload)).findViewById(R.id.toggle_btn)).isChecked());
    }

    @Test
    public void logoutConfirmedSignsOutAndOpensTheEntrance() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900003003");
        TestApp.awaitEvent(events, -2147352573);
        final SelfCenterActivity center = openSelfCenter();

        // Idling after the click lets the confirmation dialog show before it is fetched.
        row(center, R.id.self_center_list, center.getString(R.string.self_center_logout)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.isFinishing();
            }
        });

        Intent entrance = shadowOf(center).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), entrance.getComponent().getClassName());
        // The entrance intent must carry FLAG_ACTIVITY_CLEAR_TASK, so it starts a cleared task
        // instead of stacking on old screens.
        assertTrue((entrance.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The session object returned at registration no longer holds an account.
        assertFalse(session.hasAccount());
    }

    @Test
    public void feedbackRowOpensTheFeedbackScreen() throws Exception {
        TestApp.register("13900001701");
        SelfCenterActivity center = openSelfCenter();

        row(center, R.id.self_center_list, center.getString(R.string.feed_bak)).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();

        // resolveActivity confirms that the intent matches a declared activity before that
        // activity is built from it.
        assertNotNull(center.getPackageManager().resolveActivity(intent, 0));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // An empty feedback screen shows a counter of 0 out of a 200-character limit.
        assertEquals("0/200", ((TextView) feedback.findViewById(R.id.length_tip)).getText().toString());
    }
}
