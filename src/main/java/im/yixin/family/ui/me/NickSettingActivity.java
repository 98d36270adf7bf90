/*
 * Lets the user edit the nickname passed in by the caller and saves it through the current
 * session's user service. saveNick trims and checks the input, then sends a setUserInfo request.
 * The screen stays open until onEvent delivers the reply, and only a success returns RESULT_OK
 * with the trimmed nickname. newNick carries the sent value from the request to that reply.
 */
package im.yixin.family.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.protobuf.StringValue;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;

/**
 * Edits the nickname. An empty nickname is refused; a saved one goes back to the caller in the
 * "nick" extra.
 */
public class NickSettingActivity extends YXFBaseActivity {

    private EditText nickInput;

    /**
     * The nickname the screen opened with, compared with the edit so an unchanged save sends
     * nothing; null when the caller put no "nick" extra.
     */
    private String nick;

    /**
     * The trimmed value last sent to the server; onSetNick returns it, so it is set before the
     * request goes out.
     */
    private String newNick;

    /**
     * Request code 16. The caller reads the saved nickname from the result.
     */
    public static void startForResult(Activity context, String nick) {
        Intent intent = new Intent(context, NickSettingActivity.class);
        intent.putExtra("nick", nick);
        // Only an Activity can receive the result, which is why the parameter is an Activity
        // rather than a Context.
        context.startActivityForResult(intent, 0x10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_setting);
        nickInput = (EditText) findViewById(R.id.nick_input_box);
        initToolbar();
        loadNick();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.nick);
        toolbar.inflateMenu(R.menu.setting_save_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_save:
                        saveNick();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void loadNick() {
        nick = getIntent().getStringExtra("nick");
        nickInput.setText(nick);
        // Puts the cursor after the last character, so typing appends to the current nickname.
        nickInput.setSelection(nickInput.getText().length());
    }

    /**
     * An unchanged nickname closes the screen as cancelled without a request.
     */
    private void saveNick() {
        // Trimming makes an all-spaces entry count as empty and keeps surrounding spaces out of
        // the saved value.
        newNick = nickInput.getText().toString().trim();
        if (TextUtils.isEmpty(newNick)) {
            ToastUtils.show(this, getString(R.string.nick_empty));
            return;
        }
        // The comparison runs after trimming, so " Tom " against a stored "Tom" counts as
        // unchanged.
        if (TextUtils.equals(nick, newNick)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        UserServiceClient service = userService();
        if (service != null) {
            // The result arrives later through onEvent, which is where the screen closes.
            service.setUserInfo(User.SetUserInfoRequest.newBuilder()
                    .setNickname(StringValue.newBuilder().setValue(newNick).build())
                    .build());
        } else {
            // No request is sent and the screen stays open, so the user can try again.
            ToastUtils.show(this, getString(R.string.network_failed_unavailable));
        }
    }

    private UserServiceClient userService() {
        FamilySession currentSession = SessionManager.getInstance().getCurrentSession();
        // Null when there is no current session, which saveNick reports with the
        // network-unavailable message.
        return currentSession != null ? currentSession.getUserService() : null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        // Events with other codes are ignored here once the base class has seen them.
        switch (event.getCode()) {
            // Result event for setUserInfo.
            case -2147352574:
                onSetNick((ErrorEvent) event);
                break;
        }
    }

    private void onSetNick(ErrorEvent event) {
        // On failure the screen stays open with the edit kept, so saving can be retried.
        if (event.hasCause()) {
            ToastUtils.show(this, getString(R.string.nick_setting_fail));
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("nick", newNick);
            // The result is set before finish so that the caller receives the extra.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
