package im.yixin.family.ui.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.protobuf.StringValue;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;

/**
 * Sets the nickname and password of a new account, then opens the timeline. With the
 * SET_NICK_PWD_FROM extra only a new password is set after a verify code: 1 when the flow was
 * started from self info, which is then shown again, 2 after a forgotten password, which goes on to
 * the timeline.
 */
public class NickAndPwdSettingActivity extends YXFBaseActivity implements TextWatcher, View.OnClickListener {

    private EditText nickInput;
    private EditText pwdInput;
    private TextView doneButton;

    /**
     * 0 for a new account, otherwise the SET_NICK_PWD_FROM extra.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_pwd_setting);
        from = getIntent().getIntExtra("SET_NICK_PWD_FROM", 0);
        initViews();
        initToolbar();
    }

    private void initViews() {
        nickInput = (EditText) findViewById(R.id.nickname);
        pwdInput = (EditText) findViewById(R.id.password);
        doneButton = (TextView) findViewById(R.id.action_button);

        if (!isNewAccount()) {
            nickInput.setVisibility(View.GONE);
        }
        nickInput.addTextChangedListener(this);
        pwdInput.addTextChangedListener(this);
        doneButton.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, myToolbar, isNewAccount() ? R.string.set_nick_and_pwd : R.string.set_pwd);
    }

    private boolean isNewAccount() {
        return from == 0;
    }

    private UserServiceClient userService() {
        return SessionManager.getInstance().getCurrentSession().getUserService();
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            save();
        }
    }

    /**
     * A new account saves the nickname first and the password once that succeeds; otherwise only
     * the password is saved.
     */
    private void save() {
        DialogMaker.showMessageRes(this, R.string.setting_nick_and_pwd);
        if (isNewAccount()) {
            userService().setUserInfo(User.SetUserInfoRequest.newBuilder()
                    .setNickname(StringValue.newBuilder().setValue(nickInput.getText().toString()).build())
                    .build());
        } else {
            savePassword();
        }
    }

    private void savePassword() {
        userService().setPassword(pwdInput.getText().toString());
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // reply to setUserInfo
            case -2147352574:
                onNickSaved((ErrorEvent) event);
                break;
            // reply to setPassword
            case -2147352575:
                onPasswordSaved((ErrorEvent) event);
                break;
            default:
                break;
        }
    }

    private void onNickSaved(ErrorEvent event) {
        if (event.hasCause()) {
            onSaveFailed();
        } else {
            savePassword();
        }
    }

    private void onPasswordSaved(ErrorEvent event) {
        if (event.hasCause()) {
            onSaveFailed();
        } else {
            DialogMaker.dismiss();
            if (from == 1) {
                finish();
            } else {
                ActivityNavigator.startTimelineAndFinish(this, true);
            }
        }
    }

    private void onSaveFailed() {
        DialogMaker.dismiss();
        ToastUtils.show(this, R.string.setting_nick_and_pwd_failed);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The nickname is needed only for a new account; the password always.
        boolean nickFilled = !isNewAccount() || !TextUtils.isEmpty(nickInput.getText());
        doneButton.setEnabled(nickFilled && !TextUtils.isEmpty(pwdInput.getText()));
    }
}
