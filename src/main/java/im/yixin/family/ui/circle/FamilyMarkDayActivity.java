/*
 * Creates or edits one mark day for a family, made of a name and a date. It is in create mode when
 * markDayId is 0 and in edit mode otherwise. Intent extras prefill the fields, the name box is
 * limited to 18 characters with a live counter, and the date comes back through onDateSet from a
 * DatePickerFragment. The toolbar save action checks both fields and calls createMarkDay or
 * modifyMarkDay on the current session's FamilyService. The screen closes when an event for one of
 * its two codes arrives without a cause.
 */
package im.yixin.family.ui.circle;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.util.DateFormatter;
import im.yixin.util.InputMethodUtil;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyErrorEvent;
import im.yixin.family.proto.service.event.family.FamilyOperationEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.DatePickerFragment;
import im.yixin.stat.StatTracker;

import java.util.Calendar;

/**
 * 添加/修改标记日
 */
public class FamilyMarkDayActivity extends YXFBaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private EditText nameInput;

    private TextView lengthTip;

    private RelativeLayout dateLayout;

    private TextView dateText;

    private String familyId;

    /**
     * 0 means a new mark day, and save then calls createMarkDay instead of modifyMarkDay.
     */
    private long markDayId;

    /**
     * Time in milliseconds. 0 means no date has been picked yet, and save refuses to continue.
     */
    private long dayTime;

    private String dayName;

    private String formattedDate;

    public static void start(Context context, String familyId) {
        // The create-mode entry point: id 0, an empty name and time 0 leave both fields unset.
        start(context, familyId, 0, "", 0);
    }

    /**
     * @param circleId 圈id
     */
    public static void start(Context context, String circleId, long markId, String name, long dayTime) {
        // The extra keys must match the keys read in readExtras.
        Intent intent = new Intent(context, FamilyMarkDayActivity.class);

        intent.putExtra("FAMILY_ID", circleId);
        intent.putExtra("MARK_DAY_ID", markId);
        intent.putExtra("DAY_NAME", name);
        intent.putExtra("DAY_TIME", dayTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_mark_day);

        // 读数据
        readExtras();

        // 找view
        findViews();

        // 绑定事件监听器
        bindListeners();

        // 初始化toolbar
        setupToolbar();

        // 初始化名称输入框
        setupInput();

        // 填充控件
        fillFields();
    }

    public void readExtras() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        // With a missing id only a toast is shown and the screen stays open. Name, id and time
        // keep their defaults (null, 0, 0), so the screen looks like create mode.
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.showToast(this, getString(R.string.load_fail_try_again));
        } else {
            dayName = getIntent().getStringExtra("DAY_NAME");
            markDayId = getIntent().getLongExtra("MARK_DAY_ID", 0);
            dayTime = getIntent().getLongExtra("DAY_TIME", 0);
        }
    }

    private void findViews() {
        nameInput = (EditText) findViewById(R.id.name_input_box);
        lengthTip = (TextView) findViewById(R.id.input_length_tip);
        dateLayout = (RelativeLayout) findViewById(R.id.mark_day_layout);
        dateText = (TextView) findViewById(R.id.mark_date);
    }

    private void bindListeners() {
        dateLayout.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.family_mark_day);
        toolbar.inflateMenu(R.menu.setting_save_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_save:
                        save();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void setupInput() {
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Receives the length in chars after every edit, including the setText done in
                // fillFields.
                updateLengthTip(s.length());
            }
        });
        // LengthFilter also applies to setText, so a stored name longer than 18 chars is cut to 18
        // when filled in.
        this.nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
    }

    private void fillFields() {
        // With time 0, the date text keeps its layout default until a date is picked.
        if (dayTime != 0) {
            this.formattedDate = DateFormatter.format(dayTime);
            this.dateText.setText(formattedDate);
        }

        // Runs after setupInput, so the watcher and filter are already attached and the counter
        // shows the prefilled length at once.
        this.nameInput.setText(dayName);
        // Puts the cursor at the end of a prefilled name, or at 0 when there is none.
        this.nameInput.setSelection(TextUtils.isEmpty(dayName) ? 0 : this.nameInput.getText().length());
    }

    private void updateLengthTip(int length) {
        // For example, a length of 5 is put into the eighteen_length_tip format string.
        this.lengthTip.setText(getString(R.string.eighteen_length_tip, length));
    }

    private void save() {
        // The name is trimmed, so a name of only spaces counts as empty.
        dayName = this.nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(dayName)) {
            ToastUtils.showToast(this, getString(R.string.family_name_cannot_empty));
        } else if (dayTime == 0) {
            ToastUtils.showToast(this, getString(R.string.pick_time));
        } else {
            // The stat is recorded once both checks pass, even if the service then turns out to be
            // unavailable.
            StatTracker.track("ManageAddDaySave", "Home");

            FamilyService service = getFamilyService();
            if (service != null) {
                // The two service calls differ only in whether the existing markDayId is sent.
                if (markDayId == 0) {
                    service.createMarkDay(familyId, dayName, dayTime);
                } else {
                    service.modifyMarkDay(familyId, markDayId, dayName, dayTime);
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.network_failed_unavailable));
            }
        }
    }

    private FamilyService getFamilyService() {
        FamilySession currentSession = SessionManager.getInstance().getCurrentSession();
        return currentSession != null ? currentSession.getFamilyService() : null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        // dispatch family service events by their code
        switch (event.getCode()) {
            case -2147287027:
                handleMarkDayResult((FamilyErrorEvent) event);
                break;
            case -2147287029:
                handleDataResult((FamilyOperationEvent) event);
                break;
            default:
                break;
        }
    }

    private void handleMarkDayResult(FamilyErrorEvent event) {
        if (!event.hasCause()) {
            finish();
        } else {
            ErrorCodeHelper.handleActivityCode(this, event.getErrorCode());
        }
    }

    private void handleDataResult(FamilyOperationEvent event) {
        if (!event.hasCause()) {
            finish();
        } else {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mark_day_layout:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        // The soft keyboard opened for the name box is hidden before the picker dialog is shown.
        hideKeyboard();
        DatePickerFragment newFragment = new DatePickerFragment();
        // Uses the framework fragment manager, not the support library's.
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private void hideKeyboard() {
        InputMethodUtil.hideKeyboard(this.nameInput);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // getInstance starts at the current moment, and set(year, month, day) changes only the
        // date fields. dayTime therefore gets the picked day at the current time of day, in the
        // default time zone, with month zero-based as both the DatePicker and Calendar use it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        dayTime = calendar.getTimeInMillis();

        this.dateText.setText(DateFormatter.format(this.dayTime));
    }
}
