/*
 * Exercises third-party sign-in from the entrance screen against a stub open platform. A test
 * first puts a signed-in account on the platform. It taps the WeChat or YX button, takes the
 * callback activity the platform reply starts from the application, and then builds the entrance
 * that reply leads to. From there it either lands on the timeline or goes through the verify flow:
 * enter a number, answer any question, type the code. The backend's stored profile and a token
 * login then check the binding. Dialogs and next screens are reached by polling through
 * TestApp.await, because every answer comes asynchronously.
 */
package im.yixin.family.ui.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.dialog.LoadingDialog;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.TokenCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.family.wxapi.WXEntryActivity;
import im.yixin.family.yxapi.YXEntryActivity;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.util.YXAuthDialog;
import im.yixin.stub.server.BackendServer;
import im.yixin.stub.server.OpenPlatform;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sign in with WeChat or YX from the entrance screen: the platform app answers through the
 * callback activity with a code that the app exchanges at the open platform for the account and
 * its profile. An account already bound lands on the timeline; a new one binds a new number by
 * code and takes the platform's profile, or a registered number after being asked, keeping that
 * user's profile; a refused sign-in says so. Without the YX app, its sign-in page in the dialog
 * takes an SMS link with no SMS app and a zoom without breaking.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceFragmentTest {

    /**
     * Kept from setUp so tests can reach the stub open platform and its file store.
     */
    private BackendServer backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestApp.backend();
        TestApp.restart();
    }

    /** The entrance screen as the launcher opens it, then a third-party button, after its 500 ms debounce. */
    private void tapThirdParty(int button) {
        // Popping every queued intent empties the application's queue. awaitAppStarted then sees
        // only the intents this tap causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens a logout opened
        }
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(app)).setup().get();
        entrance.findViewById(button).performClick();
        // The click only acts once its 500 ms debounce has passed on the main looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The next screen the app (not an activity) was asked to open. */
    private Intent awaitAppStarted() throws Exception {
        // Peeking does not remove the intent, so the wait leaves it queued for the
        // getNextStartedActivity call that pops it.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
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

    /** The callback activity the platform app started, then the entrance it leads to. */
    private EntranceActivity answerThrough(Class<? extends Activity> callback) throws Exception {
        // The first intent the application starts is the platform app's reply, which is addressed
        // to the callback class being tested.
        Intent reply = awaitAppStarted();
        assertEquals(callback.getName(), reply.getComponent().getClassName());
        final Activity callbackActivity = Robolectric.buildActivity(callback, reply).setup().get();
        // The callback hands the auth result on and finishes. The second started intent only
        // exists after that.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return callbackActivity.isFinishing();
            }
        });
        // The callback forwards the result by reopening the entrance, so that entrance is built
        // from this intent to carry on the flow.
        Intent thirdAuth = awaitAppStarted();
        assertEquals(EntranceActivity.class.getName(), thirdAuth.getComponent().getClassName());
        return Robolectric.buildActivity(EntranceActivity.class, thirdAuth).setup().get();
    }

    /**
     * The code is split over four boxes, one character each. A code shorter than four characters
     * would make substring throw.
     */
    private static void enterCode(View flow, String code) {
        ViewGroup boxes = (ViewGroup) flow.findViewById(R.id.verify_code_layout);
        for (int i = 0; i < 4; i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** The question or notice the flow shows next (not its waiting dialog). */
    /** Registers the number, signs it out and starts the app again at the entrance. */
    private static void registerAndSignOut(String phone) throws Exception {
        // Recording starts before logout so the logout event is caught. The restart then puts the
        // app back at a signed-out entrance.
        List<YXFEvent> events = TestApp.record();
        TestApp.register(phone).requestLogout();
        TestApp.awaitEvent(events, -2147483645);
        TestApp.restart();
    }

    /**
     * The waiting dialog is excluded, and only a showing dialog counts. An earlier, dismissed
     * dialog or the spinner is therefore never returned as the flow's question or notice.
     */
    private static AlertDialog awaitDialog() throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The verify fragment is added once the entrance has handled an account the platform knows but
     * the app has not bound. Its view holds the number, code and profile fields.
     */
    private static View awaitFlow(final EntranceActivity entrance) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entrance.getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.getName()) != null;
            }
        });
        return entrance.getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.getName()).getView();
    }

    @Test
    public void boundWechatAccountLandsOnTheTimeline() throws Exception {
        // Signing in at the stub platform gives the platform app an account to answer with. The
        // finally block signs it out again even if an assertion fails, so tests that expect no
        // signed-in account start clean.
        OpenPlatform.Account wechat = backend.getOpenPlatform().signIn(Common.ThirdParty.WECHAT, "Grandpa Li", "", 1);
        try {
            FamilySession session = TestApp.register("13900008301");
            List<YXFEvent> events = TestApp.record();
            // Binding this platform account to the registered number before logging out means the
            // later sign-in finds an existing account and skips the verify flow.
            session.getAccountService().bindThirdParty(wechat.id, Common.ThirdParty.WECHAT);
            TestApp.awaitEvent(events, -2147483642);
            session.requestLogout();
            TestApp.awaitEvent(events, -2147483645);
            TestApp.restart();

            tapThirdParty(R.id.third_login_wx);
            EntranceActivity entrance = answerThrough(WXEntryActivity.class);

            assertEquals(TimelineActivity.class.getName(), awaitNextScreen(entrance).getComponent().getClassName());
            assertTrue(SessionManager.getInstance().isLoggedIn());
        } finally {
            backend.getOpenPlatform().signOut(Common.ThirdParty.WECHAT);
        }
    }

    @Test
    public void newYxAccountBindsAPhoneByCodeAndTakesTheProfile() throws Exception {
        // The photo points at the stub file store's own port, so the profile check below can
        // compare the exact address the app copied.
        String photo = "http://127.0.0.1:" + backend.getFileStore().getPort() + "/family-public/yx-8302.png";
        OpenPlatform.Account yx = backend.getOpenPlatform().signIn(Common.ThirdParty.YIXIN, "Aunt Wang", photo, 2);
        try {
            tapThirdParty(R.id.third_login_yx);
            final EntranceActivity entrance = answerThrough(YXEntryActivity.class);

            final View flow = awaitFlow(entrance);
            // The flow shows the nickname taken from the platform account before any number is
            // entered.
            assertEquals("Aunt Wang", ((TextView) flow.findViewById(R.id.third_auth_nickname)).getText().toString());
            ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText("13900008302");
            flow.findViewById(R.id.action_button).performClick();
            TestApp.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return flow.findViewById(R.id.verify_code_layout).isShown();
                }
            });
            // TestApp reads the code the backend issued for this number, so no real SMS is
            // involved.
            enterCode(flow, TestApp.verifyCode("13900008302"));
            AlertDialog dialog = awaitDialog();
            assertEquals(entrance.getString(R.string.bind_success), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertEquals(TimelineActivity.class.getName(), awaitNextScreen(entrance).getComponent().getClassName());
            // The new user's profile holds the platform's nickname and photo and the number just
            // verified.
            Common.UserInfo me = SessionManager.getInstance().getCurrentSession().getUserService().getMyUserInfo();
            assertEquals("Aunt Wang", me.getNickname());
            assertEquals(photo, me.getPhoto());
            assertEquals("13900008302", me.getMobile());
            List<YXFEvent> events = TestApp.record();
            // A token login with the YX account id succeeding proves the platform account is now
            // bound to this user.
            SessionManager.getInstance().getCurrentSession().getAccountService()
                    .auth(new TokenCredentials(yx.id, "token", User.UserLoginRequest.LoginBy.TOKEN_YIXIN));
            assertTrue(TestApp.<AuthEvent>awaitEvent(events, -2147483646).isLoginSuccessful());
        } finally {
            backend.getOpenPlatform().signOut(Common.ThirdParty.YIXIN);
        }
    }

    @Test
    public void yxSignInPageWithoutTheAppTakesAnSmsLinkWithNoSmsAppAndZoomsBackToItsSize() throws Exception {
        // The dialog is opened directly, as the SDK does when the YX app is absent. Its web page
        // can then be driven without a platform reply.
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(app)).setup().get();
        SendAuthToYX.Req req = new SendAuthToYX.Req();
        req.redirectUrl = "https://open.yixin.im/resource/oauth2_callback.html";
        new YXAuthDialog(entrance, "yx-app", req).show();
        // The dialog's content root holds the web page first and the title bar second. The close
        // button is the title's first child, and its margin is recorded to compare after zooming.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(0);
        View title = root.getChildAt(1);
        View close = ((ViewGroup) title).getChildAt(0);
        int margin = ((ViewGroup.MarginLayoutParams) close.getLayoutParams()).rightMargin;
        WebViewClient client = shadowOf(page).getWebViewClient();

        // With this set, starting an intent that no installed activity resolves fails instead of
        // being queued. An sms: link therefore has no app to open.
        shadowOf(app).checkActivities(true);
        // The client must still report the sms link as handled, without throwing, even though
        // nothing can open it.
        assertTrue(client.shouldOverrideUrlLoading(page, "sms:10690"));
        // Zooming in and then back to scale 1 must leave the title bar at wrap_content and the
        // close button's margin unchanged.
        client.onScaleChanged(page, 1f, 2f);
        client.onScaleChanged(page, 2f, 1f);

        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, title.getLayoutParams().height);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) close.getLayoutParams()).rightMargin);
    }

    @Test
    public void registeredNumberIsAskedFirstAndKeepsItsProfile() throws Exception {
        // The platform account's nickname is set, but the registered number keeps its own profile.
        // The empty nickname asserted below shows the platform profile was not taken.
        OpenPlatform.Account wechat = backend.getOpenPlatform().signIn(Common.ThirdParty.WECHAT, "Cousin Liu", "", 1);
        try {
            registerAndSignOut("13900008308");
            tapThirdParty(R.id.third_login_wx);
            final EntranceActivity entrance = answerThrough(WXEntryActivity.class);
            final View flow = awaitFlow(entrance);

            ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText("13900008308");
            flow.findViewById(R.id.action_button).performClick();
            // Entering a number that is already registered raises a question before any code is
            // sent. Confirming it sends the code for binding to that user.
            AlertDialog ask = awaitDialog();
            assertEquals(entrance.getString(R.string.has_register_and_bind_message), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return flow.findViewById(R.id.verify_code_layout).isShown();
                }
            });
            enterCode(flow, TestApp.verifyCode("13900008308"));
            awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertEquals(TimelineActivity.class.getName(), awaitNextScreen(entrance).getComponent().getClassName());
            assertEquals("", SessionManager.getInstance().getCurrentSession().getUserService().getMyUserInfo().getNickname());
            List<YXFEvent> events = TestApp.record();
            // A WeChat token login succeeding proves the platform account is now bound to the
            // registered user.
            SessionManager.getInstance().getCurrentSession().getAccountService()
                    .auth(new TokenCredentials(wechat.id, "token", User.UserLoginRequest.LoginBy.TOKEN_WECHAT));
            assertTrue(TestApp.<AuthEvent>awaitEvent(events, -2147483646).isLoginSuccessful());
        } finally {
            backend.getOpenPlatform().signOut(Common.ThirdParty.WECHAT);
        }
    }

    @Test
    public void newNumberAfterBackingOutOfARegisteredOneTakesTheProfile() throws Exception {
        OpenPlatform.Account wechat = backend.getOpenPlatform().signIn(Common.ThirdParty.WECHAT, "Uncle Zhao", "", 1);
        try {
            registerAndSignOut("13900008309");
            tapThirdParty(R.id.third_login_wx);
            final EntranceActivity entrance = answerThrough(WXEntryActivity.class);
            final View flow = awaitFlow(entrance);
            // The same view and condition serve both waits for the code step, first for the
            // registered number and then for the new one.
            final View codeLayout = flow.findViewById(R.id.verify_code_layout);
            Callable<Boolean> codeShown = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return codeLayout.isShown();
                }
            };

            ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText("13900008309");
            flow.findViewById(R.id.action_button).performClick();
            // Confirming the registered-number question moves the flow to its code step.
            awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.await(codeShown);
            // back on the number step, the user binds a new number instead
            entrance.onBackPressed();
            // Going back from the code step raises a dialog, and its negative button returns the
            // flow to the number field. The looper idle lets that switch finish before the new
            // number is typed.
            awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) flow.findViewById(R.id.phone_number_edittext)).setText("13900008310");
            flow.findViewById(R.id.action_button).performClick();
            TestApp.await(codeShown);
            enterCode(flow, TestApp.verifyCode("13900008310"));
            awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertEquals(TimelineActivity.class.getName(), awaitNextScreen(entrance).getComponent().getClassName());
            Common.UserInfo me = SessionManager.getInstance().getCurrentSession().getUserService().getMyUserInfo();
            // The new number gets the platform's nickname, unlike a registered number, which keeps
            // its own.
            assertEquals("Uncle Zhao", me.getNickname());
            assertEquals("13900008310", me.getMobile());
        } finally {
            backend.getOpenPlatform().signOut(Common.ThirdParty.WECHAT);
        }
    }

    @Test
    public void refusedSignInSaysSoAndStaysOnTheEntrance() throws Exception {
        // No account is signed in at the platform here, so the platform reply carries a refusal.
        tapThirdParty(R.id.third_login_wx);

        Intent reply = awaitAppStarted();
        Activity callback = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        // Idling lets the callback process the refusal, show its toast and finish before the
        // checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(callback.isFinishing());
        assertEquals(app.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        // No further screen was started from the application, so the user stays on the entrance.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
