/*
 * Lets the user pick a birthday in a date picker and save it through the current session's user
 * service. The start value arrives as epoch millis in the "birthday" extra, where 0 means unset,
 * and the "from" extra labels the entry point for a stat event. Saving compares the shown text
 * with the loaded text and either cancels or sends setUserInfo. The result event then returns the
 * shown text with RESULT_OK or shows a failure toast.
 */
package im.yixin.family.ui.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.Int64Value;

import im.yixin.util.DateFormatter;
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
import im.yixin.family.ui.common.widget.DatePickerFragment;
import im.yixin.stat.StatTracker;

import java.util.Calendar;
import java.util.HashMap;

public class BirthdaySettingActivity extends YXFBaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {


    private RelativeLayout birthdayLayout;
    private TextView birthdayView;

    /**
     * Request code 18; the caller reads the result in its onActivityResult.
     */
    public static void startForResult(Activity context, long birthday) {
        Intent intent = new Intent(context, BirthdaySettingActivity.class);
        intent.putExtra("birthday", birthday);
        intent.putExtra("from", "个人中心进入");
        context.startActivityForResult(intent, 18);
    }

    public static void start(Context context, long birthday) {
        Intent intent = new Intent(context, BirthdaySettingActivity.class);
        intent.putExtra("birthday", birthday);
        intent.putExtra("from", "编辑个人信息页进入");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_setting);
        trackEntry();
        initViews();
        bindListeners();
        initToolbar();
        loadBirthday();
    }

    private String source;

    private void trackEntry() {
        // Null when the activity is started without a "from" extra; HashMap still accepts the null
        // value.
        source = getIntent().getStringExtra("from");
        HashMap<String, String> params = new HashMap<>();
        params.put("EditBirthdaySource", source);
        StatTracker.trackEvent("EditBirthday", "Setting", params);
    }

    private void initViews() {
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        birthdayView = (TextView) findViewById(R.id.birth_day);
    }

    private void bindListeners() {
        birthdayLayout.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.birthday);
        toolbar.inflateMenu(R.menu.setting_save_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the save action is consumed; other menu items fall through.
                switch (item.getItemId()) {
                    case R.id.action_save:
                        saveBirthday();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private long birthday;
    private String birthdayText;

    private void loadBirthday() {
        birthday = getIntent().getLongExtra("birthday", 0);
        birthdayText = formatBirthday();
        birthdayView.setText(birthdayText);
    }

    private String formatBirthday() {
        // 0 shows the "not set" string instead of a formatted date.
        return birthday == 0 ? getString(R.string.no_set) : DateFormatter.formatDate(birthday);
    }

    private void saveBirthday() {
        String newBirthdayText = birthdayView.getText().toString().trim();

        // Compares formatted text, not millis, so picking the same calendar day again counts as
        // unchanged. The screen then closes with RESULT_CANCELED and sends no request.
        if (TextUtils.equals(birthdayText, newBirthdayText)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        UserServiceClient service = userService();
        if (service != null) {
            // Only the request is sent here; success or failure is handled when the result event
            // reaches onEvent.
            service.setUserInfo(User.SetUserInfoRequest.newBuilder()
                    .setBirthday(Int64Value.newBuilder().setValue(birthday).build())
                    .build());
        } else {
            // Without a session no request is made and the screen stays open.
            ToastUtils.show(this, getString(R.string.network_failed_unavailable));
        }
    }

    private UserServiceClient userService() {
        FamilySession currentSession = SessionManager.getInstance().getCurrentSession();
        return currentSession != null ? currentSession.getUserService() : null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // Result event for setUserInfo. GenderSettingActivity handles the same code.
            case -2147352574:
                onSetBirthday((ErrorEvent) event);
                break;
        }
    }

    private void onSetBirthday(ErrorEvent event) {
        if (event.hasCause()) {
            ToastUtils.show(this, getString(R.string.birthday_setting_fail));
        } else {
            birthdayText = birthdayView.getText().toString().trim();
            Intent returnIntent = new Intent();
            // The result extra is the shown date text, a String, while the launch extra under the
            // same key is a long.
            returnIntent.putExtra("birthday", birthdayText);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday_layout:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // The picker opens on the current birthday millis, which is 0 when none is set.
        args.putLong("TimeInMillis", birthdayMillis());
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private long birthdayMillis() {
        return birthday == 0 ? 0 : birthday;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance starts at the current moment, so only the date changes and the time
        // of day stays as now. The month is 0-based as the picker gives it, so March arrives as 2.
        c.set(year, month, day);
        birthday = c.getTimeInMillis();
        birthdayView.setText(DateFormatter.formatDate(birthday));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
