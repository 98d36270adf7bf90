/*
 * A Robolectric test of changing the password from the account screen. The tap on the password
 * setting opens the entrance screen already on the code step, and the backend sends a code on its
 * own. The test reads that code, fills the four boxes and sets a new password on the screen that
 * follows. awaitNextScreen chains the screens by polling for each started intent. codesSent counts
 * log lines so the code is read only after the send has been logged. A final fresh login with the
 * new password shows the change reached the server.
 */
package im.yixin.family.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.MobileCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.stub.server.BackendServer;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Modify the password from the account screen: a code is sent at once, and after it the new
 * password is set and the account screen is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPwdActivityTest {

    /**
     * The shared backend returned by TestApp.backend(). codesSent reads its log.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.backend();
        TestApp.restart();
    }

    /**
     * Peeks while polling so the intent stays queued, then takes it and hands back the raw intent
     * for the caller to build.
     */
    private static Intent awaitNextScreen(final Activity from) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Counts log lines naming the number and followed by a colon. The colon keeps a longer number
     * that starts with the same digits from being counted too.
     */
    private int codesSent(String phone) {
        int count = 0;
        for (String line : server.log()) {
            if (line.contains("verify code for " + phone + ":")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void codeThenNewPasswordReturnsToAccountScreen() throws Exception {
        FamilySession session = TestApp.register("13900000731");
        Activity account = Robolectric.buildActivity(AccountPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPwdActivity.class)).setup().get();
        // The account screen shows the number the session registered with.
        assertEquals("13900000731", ((TextView) account.findViewById(R.id.register_phone)).getText().toString());

        account.findViewById(R.id.setting_pwd).performClick();
        final EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, awaitNextScreen(account)).setup().get();
        // The entrance screen opens straight on the code step, with no number to type.
        assertTrue(entrance.findViewById(R.id.verify_code_layout).isShown());
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until exactly two code lines name this number, so the code read next is
                // taken after this send has reached the backend.
                return codesSent("13900000731") == 2;
            }
        });
        String code = TestApp.verifyCode("13900000731");
        ViewGroup boxes = (ViewGroup) entrance.findViewById(R.id.verify_code_layout);
        // Fills exactly four boxes, so the code must have at least four characters.
        for (int i = 0; i < 4; i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }

        final Activity settings = Robolectric.buildActivity(NickAndPwdSettingActivity.class, awaitNextScreen(entrance)).setup().get();
        // Here only the password is set, and the nickname field is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.nickname).getVisibility());
        ((TextView) settings.findViewById(R.id.password)).setText("new731");
        settings.findViewById(R.id.action_button).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once saved, the settings screen finishes rather than starting another screen.
                return settings.isFinishing();
            }
        });

        // Recording starts before auth, so the result event cannot be missed.
        List<YXFEvent> events = TestApp.record();
        session.getAccountService().auth(new MobileCredentials("13900000731", "new731"));
        assertTrue(TestApp.<AuthEvent>awaitEvent(events, -2147483646).isLoginSuccessful());
    }
}
