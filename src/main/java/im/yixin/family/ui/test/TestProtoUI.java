/*
 * Test screen whose buttons each send one account, login or user-info request through a
 * FamilySession, and which toasts authentication events. The prepare button comes first: it loads
 * a saved session or creates a new one, keeps it in the session field and passes it to the
 * SessionManager, and every other request handler reads that field. Responses are not read from
 * the request calls; onEvent toasts events of one code as AuthEvent.
 */
package im.yixin.family.ui.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.protobuf.StringValue;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.AccountPair;
import im.yixin.family.proto.auth.LoginCredentials;
import im.yixin.family.proto.auth.MobileCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;

public class TestProtoUI extends YXFBaseActivity {

    private FamilySession session;
    /**
     * Because it is static, every instance shares it, and login sends this same credentials object
     * each time.
     */
    private static final LoginCredentials loginRequest = new MobileCredentials("13800000001", "123456");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_test_proto);

        // Each listener only forwards to a private method, except the family test button, which
        // leaves this screen.
        findViewById(R.id.prepare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareSession();
            }
        });
        findViewById(R.id.request_verify_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        findViewById(R.id.apply_verify_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyVerifyCode();
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_auto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAuto();
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        findViewById(R.id.set_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword();
            }
        });
        findViewById(R.id.get_my_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyUserInfo();
            }
        });
        findViewById(R.id.set_my_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMyUserInfo();
            }
        });
        findViewById(R.id.test_relation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startTestFamilyUI(TestProtoUI.this);
            }
        });
    }

    /**
     * Reuses a saved session when loadSession finds one and creates a fresh one only when it
     * returns null; either way, the chosen session is then passed to setSession. Each step asks
     * SessionManager for a new accessor rather than keeping one.
     */
    private void prepareSession() {
        session = SessionManager.getInstance().newAccessor().loadSession();
        if (null == session) {
            session = SessionManager.getInstance().newAccessor().newSession();
        }
        SessionManager.getInstance().newAccessor().setSession(session);
    }

    /**
     * Every action below uses session, which stays null until the prepare button has run
     * prepareSession.
     */
    private void requestVerifyCode() {
        session.getAccountService().requestVerify("13800000001", false, true);
    }

    private void applyVerifyCode() {
        session.getAccountService().verifyAuth(new AccountPair("13800000001", "0123"));
    }

    private void login() {
        session.requestLogin(loginRequest);
    }

    private void loginAuto() {
        // Unlike login, this sends no credentials; it starts the session's refresher instead.
        session.newRefresher().refresh();
    }

    private void setPassword() {
        session.getUserService().setPassword("123456");
    }

    private void logout() {
        session.requestLogout();
    }

    private void getMyUserInfo() {
        session.getUserService().getMyUserInfo();
    }

    private void setMyUserInfo() {
        // Only the nickname is set, wrapped in a protobuf StringValue; every other field of the
        // request is left unset.
        User.SetUserInfoRequest request = User.SetUserInfoRequest.newBuilder().setNickname(StringValue.newBuilder().setValue("xxx")).build();
        session.getUserService().setUserInfo(request);
    }

    @Override
    public void onEvent(YXFEvent event) {
        // super runs before this screen's own handling of the event.
        super.onEvent(event);
        switch (event.getCode()) {
            case -2147483646:
                // The cast assumes every event with this code is an AuthEvent; any other event
                // type under this code would throw ClassCastException here.
                AuthEvent authEvent = (AuthEvent) event;
                Toast.makeText(this, authEvent.toString(), Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
