/*
 * Shows the signed-in user's mobile number and a row that opens password modification for that
 * number. onCreate calls showAccount after the views exist, and showAccount stores mobile for
 * openModifyPwd to pass on.
 */
package im.yixin.family.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;

public class AccountPwdActivity extends YXFBaseActivity implements View.OnClickListener {

    private TextView phoneView;
    private TextView pwdView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountPwdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pwd);
        initViews();
        bindListeners();
        initToolbar();
        showAccount();
    }

    private void initViews() {
        phoneView = (TextView) findViewById(R.id.register_phone);
        pwdView = (TextView) findViewById(R.id.login_pwd);
    }

    private void bindListeners() {
        findViewById(R.id.setting_pwd).setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, myToolbar, R.string.account_and_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_pwd:
                openModifyPwd();
                break;
        }
    }

    /**
     * Set by showAccount to the user's mobile, or to "" when no user info can be found.
     */
    private String mobile;

    private void showAccount() {
        Common.UserInfo userInfo = currentUserInfo();
        mobile = userInfo != null ? userInfo.getMobile() : "";
        phoneView.setText(mobile);
        // The password row always shows a fixed label, never a password value.
        pwdView.setText(R.string.modify_pwd);
    }

    /**
     * Walks session, user service and user info in turn. Any missing link yields null.
     */
    private Common.UserInfo currentUserInfo() {
        FamilySession currentSession = SessionManager.getInstance().getCurrentSession();
        UserServiceClient service = currentSession != null ? currentSession.getUserService() : null;
        return service != null ? service.getMyUserInfo() : null;
    }

    private void openModifyPwd() {
        // Passes whatever showAccount stored, which may be the empty string.
        ActivityNavigator.startModifyPassword(this, mobile);
    }
}
