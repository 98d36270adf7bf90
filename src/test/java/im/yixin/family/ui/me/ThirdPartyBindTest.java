/*
 * Binds a WeChat account from the self center against the stub backend's open platform. The test
 * first signs a WeChat user into the stub, then clicks the row's bind view. It takes the intent
 * the app sends out as the WeChat reply and builds WXEntryActivity from it, then waits until that
 * callback finishes and the row's label changes. Finally it logs in with the WeChat id by token to
 * show the binding reached the server. The finally block signs the stub out so that user does not
 * leak into other tests.
 */
package im.yixin.family.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.TokenCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.wxapi.WXEntryActivity;
import im.yixin.stub.server.BackendServer;
import im.yixin.stub.server.OpenPlatform;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Bind WeChat from the settings list: the row's button signs in through WeChat, the account is
 * bound on the server, and the row shows it bound.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindTest {

    /**
     * The stub server from TestApp.backend(), kept for its open platform.
     */
    private BackendServer backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void wechatBoundFromTheSettingsListShowsBound() throws Exception {
        // The stub open platform answers the app's WeChat request as this account; its id is
        // reused for the token login at the end.
        OpenPlatform.Account wechat = backend.getOpenPlatform().signIn(Common.ThirdParty.WECHAT, "Uncle Zhao", "", 1);
        try {
            List<YXFEvent> events = TestApp.record();
            FamilySession session = TestApp.register("13900008303");
            TestApp.awaitEvent(events, -2147352573);
            final SelfCenterActivity center = SelfCenterTest.openSelfCenter();
            final String wechatRow = center.getString(R.string.wechat);
            TextView bind = (TextView) SelfCenterTest.row(center, R.id.self_center_list, wechatRow).findViewById(R.id.bind_view);
            // An unbound row shows the text of R.string.unbind, and a bound row shows
            // R.string.bind.
            assertEquals(center.getString(R.string.unbind), bind.getText().toString());

            bind.performClick();
            // The WeChat round trip is asynchronous, so the application shadow is polled until an
            // activity start is queued.
            TestApp.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(app).peekNextStartedActivity() != null;
                }
            });
            Intent reply = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
            // Building WXEntryActivity from that intent feeds the WeChat reply back into the app.
            final Activity callback = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();

            TestApp.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The row is looked up again on each poll because the list may rebind it and
                    // replace the view captured earlier.
                    return callback.isFinishing() && center.getString(R.string.bind).equals(((TextView) SelfCenterTest
                            .row(center, R.id.self_center_list, wechatRow).findViewById(R.id.bind_view)).getText().toString());
                }
            });
            // Once bound, the row's button is disabled.
            assertFalse(SelfCenterTest.row(center, R.id.self_center_list, wechatRow).findViewById(R.id.bind_view).isEnabled());
            // A successful token login with the WeChat id shows the server now links that id to
            // the registered account.
            session.getAccountService().auth(new TokenCredentials(wechat.id, "token", User.UserLoginRequest.LoginBy.TOKEN_WECHAT));
            assertTrue(TestApp.<AuthEvent>awaitEvent(events, -2147483646).isLoginSuccessful());
        } finally {
            backend.getOpenPlatform().signOut(Common.ThirdParty.WECHAT);
        }
    }
}
