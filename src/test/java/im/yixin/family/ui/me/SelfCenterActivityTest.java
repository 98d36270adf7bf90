/*
 * Drives a logout through the self center under Robolectric, against the backend that TestApp sets
 * up. It checks the session both in memory and after a simulated restart. The test registers an
 * account and builds the activity directly. It scrolls the list to its end so the logout row gets
 * laid out, clicks that row and confirms the dialog. It then waits for the activity to finish
 * before it reads the intents the activity started.
 */
package im.yixin.family.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.login.activity.EntranceActivity;

import java.util.concurrent.Callable;

/**
 * Log out from the self center: the session is cleared, the entrance screen opens, and the next
 * start does not restore the login.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterActivityTest {

    /**
     * Each test starts from a fresh backend and a restarted app, so no account left by an earlier
     * test carries over.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void logoutOpensEntranceAndNextStartIsLoggedOut() throws Exception {
        TestApp.register("13900000721");
        final Activity center = Robolectric.buildActivity(SelfCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfCenterActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) center.findViewById(R.id.self_center_list);
        // Scrolling to the last item and idling the main looper lets the RecyclerView bind the
        // final row, so the logout button's row exists before findViewById looks for it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        ((View) center.findViewById(R.id.logout_btn).getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logout completes asynchronously, so the started intents are read only once the activity
        // reports it is finishing.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.isFinishing();
            }
        });
        Intent next;
        // Other activities may be started before the entrance screen, so the loop drains the queue
        // until it reaches EntranceActivity. If the queue runs dry, next is null and the test
        // fails on the line below.
        do {
            next = shadowOf(center).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(EntranceActivity.class.getName()));
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // restart() returns the restarted session, and neither it nor the session manager may hold
        // an account, which shows the logout was stored and not just applied in memory.
        assertFalse(TestApp.restart().hasAccount());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
