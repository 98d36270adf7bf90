/*
 * Drives the protocol test screen's buttons in a single sequence that depends on the current
 * session's account state. Each step waits for a recorded event before the next click, so the
 * order of the clicks matters. The backend's request log, counted by logins, is what shows that
 * the auto-login button reached the server.
 */
package im.yixin.family.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.AccountPair;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.test.family.TestFamilyUI;
import im.yixin.stub.server.BackendServer;

import java.util.List;

/**
 * The protocol test screen's buttons against the backend replacement, with its fixed number,
 * code and password: the fixed code is refused; once the number is registered by the code the
 * backend logged, the password and nickname are set, logout, login by that password (its auth
 * event toasted), auto login, and the family screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TestProtoUITest {

    /**
     * Must be the number the screen itself sends, because the verify code is read back from the
     * backend for this number and reused in the direct verifyAuth call.
     */
    private static final String PHONE = "13800000001";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The backend handle is kept for its request log, which logins reads.
        server = TestApp.backend();
        TestApp.restart();
    }

    /**
     * Looked up again on every call rather than kept in a field, so each assertion reads whichever
     * session SessionManager holds at that moment, across logout and login.
     */
    private static FamilySession session() {
        return SessionManager.getInstance().getCurrentSession();
    }

    /**
     * Counts the log lines that end in "/Login uid " plus the uid. For example, a log with two
     * such lines for that uid gives 2. The count is cumulative, so callers compare it with a
     * snapshot rather than with a fixed number.
     */
    private int logins(String uid) {
        int n = 0;
        for (String line : server.log()) {
            if (line.endsWith("/Login uid " + uid)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void buttonsRunTheAuthAndUserCalls() throws Exception {
        TestProtoUI ui = Robolectric.buildActivity(TestProtoUI.class).setup().get();
        // Recording starts before the first click so that no event from the clicks is missed.
        List<YXFEvent> events = TestApp.record();

        ui.findViewById(R.id.prepare).performClick();
        ui.findViewById(R.id.request_verify_code).performClick();
        // The code is read only after this event, once the backend has logged the code for the
        // number.
        TestApp.awaitEvent(events, -2147483644);
        String code = TestApp.verifyCode(PHONE);
        // The apply button sends the screen's fixed code, not the logged one, so the error event
        // must carry a cause and no account id may be set.
        ui.findViewById(R.id.apply_verify_code).performClick();
        assertTrue(TestApp.<ErrorEvent>awaitEvent(events, -2147483647).hasCause());
        assertNull(session().getAccountId());

        // Registers with the real code through the account service directly, without a button.
        session().getAccountService().verifyAuth(new AccountPair(PHONE, code));
        // These three awaits must see their events in this order before the account id is read.
        TestApp.awaitEvent(events, -2147483647);
        TestApp.awaitEvent(events, -2147352573);
        TestApp.awaitEvent(events, -2147352572);
        // Kept so the later password login can be checked against it and its Login lines can be
        // counted.
        final String uid = session().getAccountId();
        ui.findViewById(R.id.set_password).performClick();
        assertFalse(TestApp.<ErrorEvent>awaitEvent(events, -2147352575).hasCause());
        ui.findViewById(R.id.set_my_user_info).performClick();
        assertFalse(TestApp.<ErrorEvent>awaitEvent(events, -2147352574).hasCause());
        ui.findViewById(R.id.get_my_user_info).performClick();
        // "xxx" is the nickname that set_my_user_info sends, read back after get_my_user_info has
        // run.
        assertEquals("xxx", session().getUserService().getMyUserInfo().getNickname());

        ui.findViewById(R.id.logout).performClick();
        TestApp.awaitEvent(events, -2147483645);
        assertNull(session().getAccountId());

        // prepare runs again before login, as it did before the first request.
        ui.findViewById(R.id.prepare).performClick();
        ui.findViewById(R.id.login).performClick();
        TestApp.awaitEvent(events, -2147483646);
        // The toast text shows that the screen handled the auth event of the password login.
        assertEquals("this is a auth event", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, session().getAccountId());

        // The password login has already logged a Login line for this uid, so only a rise above
        // this snapshot proves that the auto login was sent.
        final int before = logins(uid);
        ui.findViewById(R.id.login_auto).performClick();
        TestApp.await(() -> logins(uid) > before);

        ui.findViewById(R.id.test_relation).performClick();
        // test_relation must start TestFamilyUI, which is read from the activity's next started
        // intent.
        assertEquals(TestFamilyUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
