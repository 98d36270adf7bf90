/*
 * Checks phone and password login from the entrance screen against the test backend.
 * userWithPassword builds each user through the session services: nickname, then password, then
 * logout and a fresh process. openLogin then shows the login fragment. It also stores the entrance
 * in a field, because later assertions read its strings, started screens and fragments. The
 * forgotten-password path moves from the login fragment to the verify fragment and on to the
 * settings screen. A token-free login with the new password afterwards proves the change took
 * effect. A number that fails the app's own check never reaches the backend, which the request log
 * shows.
 */
package im.yixin.family.ui.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.dialog.LoadingDialog;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.MobileCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.me.NickAndPwdSettingActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Log in with phone and password from the entrance screen: the right password opens the timeline
 * and the number is kept for the next login; a wrong one says so and closes the waiting dialog;
 * an empty or malformed number is refused before any call. A forgotten password is replaced after
 * a code; an unknown number there is offered registering.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Set by openLogin. A second openLogin call replaces it, so checks made after that call refer
     * to the new entrance.
     */
    private EntranceActivity entrance;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /** A user with a nickname and password, logged out again, in a new process. */
    private static void userWithPassword(String phone, String password) throws Exception {
        FamilySession session = TestApp.register(phone);
        List<YXFEvent> events = TestApp.record();
        session.getUserService().setUserInfo(User.SetUserInfoRequest.newBuilder()
                .setNickname(StringValue.newBuilder().setValue("Dad").build()).build());
        TestApp.awaitEvent(events, -2147352574);
        session.getUserService().setPassword(password);
        TestApp.awaitEvent(events, -2147352575);
        session.requestLogout();
        TestApp.awaitEvent(events, -2147483645);
        TestApp.restart();
        // Popping every queued intent drops the screens the logout opened, so later waits see only
        // the intents the test causes.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the logout opened
        }
    }

    /** The entrance screen as the launcher opens it, then its login button. */
    private View openLogin() {
        entrance = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(RuntimeEnvironment.getApplication())).setup().get();
        entrance.findViewById(R.id.login).performClick();
        return entrance.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()).getView();
    }

    private static Intent awaitNextScreen(final Activity from) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static void type(View login, String phone, String password) {
        ((TextView) login.findViewById(R.id.phone_number_edittext)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void rightPasswordOpensTimelineAndNumberIsPrefilledNextTime() throws Exception {
        userWithPassword("13900000701", "pass701");
        View login = openLogin();

        type(login, "13900000701", "pass701");
        login.findViewById(R.id.action_button).performClick();

        assertEquals(TimelineActivity.class.getName(), awaitNextScreen(entrance).getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // A fresh entrance shows the last number used, already grouped 3, 4 and 4 digits, which
        // proves it was kept after the successful login.
        assertEquals("139 0000 0701", ((TextView) openLogin().findViewById(R.id.phone_number_edittext)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsItsErrorAndClosesTheWaitingDialog() throws Exception {
        userWithPassword("13900000702", "pass702");
        final View login = openLogin();

        type(login, "13900000702", "wrong");
        login.findViewById(R.id.action_button).performClick();
        // The waiting dialog is showing right after the click, before the backend has answered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The error text appears only after the refusal arrives, and by then the waiting dialog
        // has been closed.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.error).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(entrance.getString(R.string.login_account_or_password_wrong),
                ((TextView) login.findViewById(R.id.error)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(entrance).getNextStartedActivity());
        // No screen was started and the session stays logged out after the refusal.
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheCode() throws Exception {
        userWithPassword("13900000703", "old703");
        View login = openLogin();
        type(login, "13900000703", "");

        // The number typed on the login fragment moves over to the verify fragment, shown in
        // grouped form.
        login.findViewById(R.id.forget_password).performClick();
        final View flow = entrance.getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.getName()).getView();
        assertEquals("139 0000 0703", ((TextView) flow.findViewById(R.id.phone_number_edittext)).getText().toString());
        flow.findViewById(R.id.action_button).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flow.findViewById(R.id.verify_code_layout).isShown();
            }
        });
        String code = TestApp.verifyCode("13900000703");
        ViewGroup boxes = (ViewGroup) flow.findViewById(R.id.verify_code_layout);
        for (int i = 0; i < 4; i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }

        // This user already has a nickname from setup, and the settings screen opened after the
        // code hides the nickname field and asks only for the password.
        Activity settings = Robolectric.buildActivity(NickAndPwdSettingActivity.class, awaitNextScreen(entrance)).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.nickname).getVisibility());
        ((TextView) settings.findViewById(R.id.password)).setText("new703");
        settings.findViewById(R.id.action_button).performClick();
        assertEquals(TimelineActivity.class.getName(), awaitNextScreen(settings).getComponent().getClassName());
        List<YXFEvent> events = TestApp.record();
        // Logging in with the new password succeeding proves the old one was replaced.
        SessionManager.getInstance().getCurrentSession().getAccountService().auth(new MobileCredentials("13900000703", "new703"));
        assertTrue(TestApp.<AuthEvent>awaitEvent(events, -2147483646).isLoginSuccessful());
    }

    @Test
    public void unknownNumberInForgotPasswordIsOfferedRegistering() throws Exception {
        View login = openLogin();
        type(login, "13900000704", "");
        login.findViewById(R.id.forget_password).performClick();
        final View flow = entrance.getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.getName()).getView();

        // The number was never registered, so requesting a code raises an offer to register
        // instead of sending one.
        flow.findViewById(R.id.action_button).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The showing AlertDialog is required not to be the waiting dialog. Only the
                // register offer matches.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(entrance.getString(R.string.user_not_register_and_register_now),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flow.findViewById(R.id.verify_code_layout).isShown();
            }
        });
        // Accepting the offer sends a code for the new number, and the backend then holds one for
        // it.
        assertNotNull(TestApp.verifyCode("13900000704"));
    }

    @Test
    public void emptyOrMalformedNumberIsRefusedBeforeAnyCall() throws Exception {
        View login = openLogin();
        type(login, "", "secret");
        // With no number entered, the login button stays disabled, so no call can start.
        assertFalse(login.findViewById(R.id.action_button).isEnabled());
        // The backend log size before the click marks where the new entries begin. Only requests
        // made after this point are searched for a login.
        int logged = TestApp.backend().log().size();

        type(login, "23900000705", "secret");
        // This number fails the app's own check, so the click shows the format error and does not
        // send a request.
        login.findViewById(R.id.action_button).performClick();

        assertEquals(entrance.getString(R.string.register_mobile_float_err), ((TextView) login.findViewById(R.id.error)).getText().toString());
        List<String> log = TestApp.backend().log();
        // No entry after the marker mentions a login, which proves the refusal happened before any
        // backend call.
        assertFalse(log.subList(logged, log.size()).toString().contains("Login"));
        assertNull(shadowOf(entrance).getNextStartedActivity());
    }
}
