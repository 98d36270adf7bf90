/*
 * A Robolectric test of the about screen's update check, answered by the test backend. Each test
 * registers a number, opens the about screen and clicks the check button. It then waits for either
 * the upgrade dialog or a toast, depending on whether an upgrade offer was set on the backend
 * beforehand. The offer lives on the shared backend, so tearDown removes it after every test.
 */
package im.yixin.family.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.common.widget.UpgradeDialog;

/**
 * "Check for updates" on the about screen asks the backend (the prepare rpc): a newer build opens
 * the upgrade dialog with its notes; the current build says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @After
    public void tearDown() throws Exception {
        // The backend object is shared between tests, so clearing the offer here keeps a test that
        // expects the current build from seeing an upgrade another test left behind.
        TestApp.backend().offerUpgrade(null);
    }

    private void checkForUpdates(String phone) throws Exception {
        // A registered session is needed before the about screen is built, and each test passes
        // its own number.
        TestApp.register(phone);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        activity.findViewById(R.id.check_upgrade).performClick();
    }

    @Test
    public void newerBuildOpensTheUpgradeDialog() throws Exception {
        // The offer is set before the check is clicked, so the backend answers that click with it.
        // Version 99 is the build the test treats as newer.
        TestApp.backend().offerUpgrade(User.UserPrepareResponse.newBuilder()
                .setCode(User.UserPrepareResponse.PrepareCode.UPGRADE).setVersion(99).setContent("Faster photos")
                .setUrl("http://127.0.0.1/family-99.apk").setMd5("0123456789abcdef0123456789abcdef").build());

        checkForUpdates("13900004041");
        // The dialog shows up asynchronously, after the backend replies.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The notes shown are the content field of the offer.
        assertEquals("Faster photos", ((TextView) dialog.findViewById(R.id.upgrade_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_btn).getVisibility());
    }

    @Test
    public void currentBuildSaysItIsTheLatest() throws Exception {
        checkForUpdates("13900004042");
        // With no offer set, the answer comes back as a toast, and the wait ends once any toast
        // exists.
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.upgrade_check_info_already_latest), ShadowToast.getTextOfLatestToast());
    }
}
