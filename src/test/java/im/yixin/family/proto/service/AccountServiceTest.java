/*
 * Drives the account and user services through a session against the backend, waiting for recorded
 * events by their codes. The registration test asks for a verify code. It submits a code that
 * surely differs from the one the backend logged, then the logged one, and expects an account and
 * the user's info. The password test sets a password, then signs in with a wrong one and then the
 * right one.
 */
package im.yixin.family.proto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.yixin.family.error.ErrorCodes;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.AccountPair;
import im.yixin.family.proto.auth.MobileCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.proto.service.event.UserInfoEvent;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;

import java.util.List;

/**
 * Accounts against the backend replacement, through the app's account and user services:
 * register by the code the server logged, a wrong code and a wrong password refused, the right
 * password accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void registerByCodeFromServerLogSignsInAndDeliversUserInfo() throws Exception {
        FamilySession session = SessionManager.getInstance().getSession();
        // Recording starts before the request, so the reply event cannot be missed.
        List<YXFEvent> events = TestApp.record();
        session.getAccountService().requestVerify("13800000501", null, true);
        // No cause on this event means the code request succeeded.
        assertFalse(TestApp.<ErrorEvent>awaitEvent(events, -2147483644).hasCause());

        // Picks a code that cannot be right: if the logged code is "000000" it sends "111111",
        // otherwise "000000".
        session.getAccountService().verifyAuth(new AccountPair("13800000501", "000000".equals(TestApp.verifyCode("13800000501")) ? "111111" : "000000"));
        // The wrong code must fail with USER_UNAUTHENTICATED and leave the session without an
        // account.
        assertTrue(TestApp.<ErrorEvent>awaitEvent(events, -2147483647).matchesCode(ErrorCodes.USER_UNAUTHENTICATED));
        assertFalse(session.hasAccount());

        session.getAccountService().verifyAuth(new AccountPair("13800000501", TestApp.verifyCode("13800000501")));
        // With the logged code the verify succeeds, and the session gains an account.
        assertFalse(TestApp.<ErrorEvent>awaitEvent(events, -2147483647).hasCause());
        assertTrue(session.hasAccount());
        // The user info that follows carries the mobile just registered.
        UserInfoEvent info = TestApp.awaitEvent(events, -2147352573);
        assertEquals("13800000501", info.getUserInfo().getMobile());
    }

    @Test
    public void loginByPasswordRefusesWrongOneAndAcceptsChangedOne() throws Exception {
        FamilySession session = TestApp.register("13800000502");
        List<YXFEvent> events = TestApp.record();
        // The password change is confirmed before any sign-in is tried, so the sign-ins below test
        // the new password.
        session.getUserService().setPassword("secret7");
        assertFalse(TestApp.<ErrorEvent>awaitEvent(events, -2147352575).hasCause());

        session.getAccountService().auth(new MobileCredentials("13800000502", "wrong"));
        AuthEvent refused = TestApp.awaitEvent(events, -2147483646);
        // A wrong password yields an auth event carrying USER_UNAUTHENTICATED, not a success.
        assertTrue(refused.matchesCode(ErrorCodes.USER_UNAUTHENTICATED));

        session.getAccountService().auth(new MobileCredentials("13800000502", "secret7"));
        AuthEvent accepted = TestApp.awaitEvent(events, -2147483646);
        assertFalse(accepted.hasCause());
        // The changed password signs in, and the session then has an account id.
        assertTrue(accepted.isLoginSuccessful());
        assertNotNull(session.getAccountId());
    }
}
