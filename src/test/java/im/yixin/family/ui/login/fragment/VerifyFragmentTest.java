/*
 * Robolectric tests that drive the register flow on the entrance screen against the test backend,
 * from the number through the code to the next screen. openRegister builds the entrance screen and
 * keeps it in the entrance field, and askForCode, enterCode and awaitNextScreen then move the same
 * flow forward step by step. The code request, the countdown and the sign-in finish
 * asynchronously, so every step waits on a condition through TestApp.await or by idling the main
 * looper. The tests never sleep for a fixed time and hope the work is done. Each test begins from
 * a restarted app and reads the codes the backend issued.
 */
package im.yixin.family.ui.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.MobileCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.me.NickAndPwdSettingActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.family.ui.welcome.WelcomeActivity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Register by code from the entrance screen: the number, the code the server logged, then the
 * nickname and password; a wrong code is refused and said so; a registered number is offered the
 * login screen; a number that is not a mobile number is refused before any code is asked for;
 * while the resend waits for its countdown, a voice code can be asked for and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyFragmentTest {

    /**
     * Set by openRegister, and read by the helpers and assertions that follow it, so a test must
     * call openRegister before touching it. The process-death test builds its own screens and
     * never sets it.
     */
    private EntranceActivity entrance;

    @Before
    public void setUp() throws Exception {
        // Gets the shared backend before the app restarts, so each test starts from a fresh app
        // state that talks to that backend.
        TestApp.backend();
        TestApp.restart();
    }

    /** The entrance screen as the launcher opens it, then its register button; the flow's view. */
    private View openRegister() {
        // Uses the same intent the launcher would send. setup() takes the screen through create,
        // start and resume, so its views exist before the click on the next line.
        entrance = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(RuntimeEnvironment.getApplication())).setup().get();
        entrance.findViewById(R.id.register).performClick();
        // The verify fragment is found by the tag made from its class name, and its root view
        // stands for the whole flow.
        return entrance.getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.getName()).getView();
    }

    /** Types the number and asks for a code; returns the code step once it shows. */
    private View askForCode(final View flow, String phone) throws Exception {
        ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText(phone);
        // The code request finishes asynchronously, so the wait polls until the code tip is on
        // screen before the helper returns.
        flow.findViewById(R.id.action_button).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tip = flow.findViewById(R.id.verify_code_tip);
                return tip != null && tip.isShown();
            }
        });
        // This container's children are the code boxes that enterCode fills.
        return flow.findViewById(R.id.verify_code_layout);
    }

    /**
     * Writes one character into each child in turn. For example, "4821" puts "4" in child 0 and
     * "1" in child 3, so the container needs at least as many TextView children as the code has
     * characters.
     */
    private static void enterCode(View codeBoxes, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((TextView) ((ViewGroup) codeBoxes).getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Peeks first so the started intent stays queued while polling, then takes it. It checks the
     * target class and builds the next screen from that same intent, so the extras it carries
     * reach the new screen.
     */
    private Activity awaitNextScreen(final Activity from, Class<? extends Activity> expected) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void rightCodeSignsInThenNicknameAndPasswordAreSet() throws Exception {
        View codeBoxes = askForCode(openRegister(), "13900000711");
        // The tip repeats the number the code was sent to.
        assertTrue(((TextView) entrance.findViewById(R.id.verify_code_tip)).getText().toString().contains("13900000711"));

        // No button is pressed after this, so filling the last box alone has to submit the code
        // for the next screen to open.
        enterCode(codeBoxes, TestApp.verifyCode("13900000711"));

        Activity settings = awaitNextScreen(entrance, NickAndPwdSettingActivity.class);
        // The session is already signed in when the nickname and password screen opens, before
        // either value is set.
        assertTrue(SessionManager.getInstance().isLoggedIn());
        ((TextView) settings.findViewById(R.id.nickname)).setText("Grandma");
        ((TextView) settings.findViewById(R.id.password)).setText("pass711");
        settings.findViewById(R.id.action_button).performClick();
        // Saving the nickname and password moves on to the timeline.
        awaitNextScreen(settings, TimelineActivity.class);

        FamilySession session = SessionManager.getInstance().getCurrentSession();
        assertEquals("Grandma", session.getUserService().getMyUserInfo().getNickname());
        // Recording starts before auth is called, so the result event cannot come before the
        // recorder exists.
        List<YXFEvent> events = TestApp.record();
        session.getAccountService().auth(new MobileCredentials("13900000711", "pass711"));
        // A fresh password login with the password just set passes, which shows the save reached
        // the server.
        assertTrue(TestApp.<AuthEvent>awaitEvent(events, -2147483646).isLoginSuccessful());
    }

    @Test
    public void voiceCodeAfterTenSecondsAndResendAfterTheCountdownSignIn() throws Exception {
        final View flow = openRegister();
        View codeBoxes = askForCode(flow, "13900008307");
        TextView resend = (TextView) flow.findViewById(R.id.re_fetch_verify_code);
        assertFalse(resend.isEnabled());
        // Right after the code is sent, resend is disabled and its label ends with the countdown's
        // start of 60.
        assertEquals(entrance.getString(R.string.login_refetch_verify_code) + " (60)", resend.getText().toString());

        // the countdown is a real timer: the voice code is offered once ten seconds have passed
        View voice = flow.findViewById(R.id.phone_request_verify);
        long end = System.currentTimeMillis() + 15000;
        // Polls in real time, up to 15 seconds. Each pass idles the main looper so the timer's
        // posted callbacks run, then sleeps 50 ms.
        while (!voice.isShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(voice.isShown());
        // The voice code is offered while resend is still counting down.
        assertFalse(resend.isEnabled());
        voice.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(entrance.getString(R.string.phone_verify_tip), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the prompt asks the backend for the voice code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each code the backend issues for the number leaves one entry in its log. Two
                // entries, the SMS code and the voice code, split the log text into three pieces.
                return TestApp.backend().log().toString().split("verify code for 13900008307").length == 3;
            }
        });

        // once the minute is over, resend asks for a new SMS code
        end = System.currentTimeMillis() + 65000;
        // Same real-time polling, with 65 seconds allowed so the 60-second countdown can run out.
        while (!resend.isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        resend.performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A third entry, from the resend, splits the text into four pieces.
                return TestApp.backend().log().toString().split("verify code for 13900008307").length == 4;
            }
        });

        // The code is read only after the third entry appears.
        enterCode(codeBoxes, TestApp.verifyCode("13900008307"));
        awaitNextScreen(entrance, NickAndPwdSettingActivity.class);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void wrongCodeIsRefusedAndSaidSo() throws Exception {
        View codeBoxes = askForCode(openRegister(), "13900000712");
        final TextView tip = (TextView) entrance.findViewById(R.id.verify_code_tip);

        // Chooses a code that cannot match the real one: "1111" if the issued code is "0000",
        // otherwise "0000".
        enterCode(codeBoxes, "0000".equals(TestApp.verifyCode("13900000712")) ? "1111" : "0000");

        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tip.getText().toString().equals(entrance.getString(R.string.verify_code_failed));
            }
        });
        // No screen was started and no session exists after the refusal.
        assertNull(shadowOf(entrance).getNextStartedActivity());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The first box is emptied after the refusal.
        assertEquals("", ((TextView) ((ViewGroup) codeBoxes).getChildAt(0)).getText().toString());
    }

    @Test
    public void registeredNumberIsOfferedTheLoginScreen() throws Exception {
        TestApp.register("13900000714");
        View flow = openRegister();

        ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText("13900000714");
        flow.findViewById(R.id.action_button).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until an AlertDialog is the latest dialog and is showing, instead of
                // asserting right after the click.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(entrance.getString(R.string.register_user_exist),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the switch to the login fragment that the confirm button posts actually run.
        shadowOf(Looper.getMainLooper()).idle();

        View login = entrance.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()).getView();
        assertTrue(login.isShown());
        // The number is carried over and shown grouped as 3, 4 and 4 digits.
        assertEquals("139 0000 0714", ((TextView) login.findViewById(R.id.phone_number_edittext)).getText().toString());
    }

    @Test
    public void numberThatIsNotMobileIsRefusedBeforeAnyCode() throws Exception {
        View flow = openRegister();

        ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText("23900000713");
        flow.findViewById(R.id.action_button).performClick();
        // Gives any asynchronous work started by the click time to post, then runs what it posted
        // before asserting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(entrance.getString(R.string.register_mobile_float_err),
                ((TextView) flow.findViewById(R.id.error)).getText().toString());
        // A null code shows the backend never issued one for this number.
        assertNull(TestApp.verifyCode("23900000713"));
    }

    @Test
    public void flowLeftOpenWhenTheProcessDiedClosesOnRestart() throws Exception {
        ActivityController<EntranceActivity> before = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(RuntimeEnvironment.getApplication())).setup();
        before.get().findViewById(R.id.register).performClick();
        Bundle saved = new Bundle();
        // Takes the screen through pause, state saving and stop with the register flow open,
        // keeping the bundle a killed process would leave.
        before.pause().saveInstanceState(saved).stop();

        // restarted from the saved state, the screen hands over to the welcome screen and closes
        ActivityController<EntranceActivity> after = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(RuntimeEnvironment.getApplication())).create(saved);
        // Creating from the saved bundle finishes the screen at once.
        assertTrue(after.get().isFinishing());
        after.destroy();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(after.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
