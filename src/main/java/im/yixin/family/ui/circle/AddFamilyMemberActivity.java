/*
 * Collects a phone number, either typed or taken from a picked contact, and sends a family
 * invitation for the family id in the launch intent. The static open methods all go through
 * startInvite, which stores an entry-source code that readIntentExtras later reports to
 * StatTracker. The invite button and the keyboard's done action both run submitInvite, which
 * checks the canonical number and passes it to sendInvite. The reply arrives later through onEvent
 * and either shows the error or opens AddMemberSuccessActivity and closes this screen. inputMode
 * and pickedContactName carry the contact-pick state between onActivityResult, the text callbacks
 * and the invite request.
 */
package im.yixin.family.ui.circle;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.util.ToastUtils;
import im.yixin.util.phone.PhoneFormatUtils;
import im.yixin.contact.model.ContactInfo;
import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyStateEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.animation.ShakeAnimator;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.helper.PhoneNumberWatcher;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.PhoneNumberEditText;
import im.yixin.family.ui.local.LocalContactActivity;
import im.yixin.permission.PermissionManager;
import im.yixin.stat.StatTracker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加家庭成员页面
 */
public class AddFamilyMemberActivity extends YXFBaseActivity implements TextWatcher, View.OnClickListener {

    private Button inviteButton;
    private PhoneNumberEditText phoneInput;
    private RelativeLayout inputLayout;
    private TextView errorText;
    private String familyId;
    private PhoneNumberWatcher phoneTextWatcher;
    private TextView contactPickButton;
    private String pickedContactName;

    /**
     * 0 means the number was typed by hand and 1 means it came from the contact picker.
     * reportMobileNext reads this value, and afterTextChanged sets it back to 0.
     */
    private int inputMode = 0;// 默认是手动输入手机号

    /**
     * 从首页进入
     *
     * @param context
     * @param familyId
     */
    public static void openFromHome(Context context, String familyId) {
        startInvite(context, familyId, FROM_HOME);
    }

    /**
     * 从邀请成功页面进入
     *
     * @param context
     * @param familyId
     */
    public static void openFromInviteSuccess(Context context, String familyId) {
        startInvite(context, familyId, FROM_INVITE_SUCCESS);
    }

    /**
     * 从家庭圈管理页面进入
     *
     * @param context
     * @param familyId
     */
    public static void openFromManage(Context context, String familyId) {
        startInvite(context, familyId, FROM_MANAGE_FAMILY);
    }

    /**
     * Entry-source codes stored under the "from" extra; readIntentExtras turns each one into a
     * label for the entry statistic.
     */
    private static final int FROM_HOME = 1;
    private static final int FROM_MANAGE_FAMILY = 2;
    private static final int FROM_INVITE_SUCCESS = 3;

    /**
     * Callers can pass a source code directly; a value other than the three constants leaves the
     * reported source label null.
     */
    public static void startInvite(Context context, String familyId, int from) {
        Intent intent = new Intent(context, AddFamilyMemberActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_family_member);

        readIntentExtras();
        bindViews();
        setListeners();
        setupToolbar();
        setupPhoneInput();

        clearTimelineData();
    }

    /**
     * 清除时间线数据
     */
    private void clearTimelineData() {
        PreferenceDatabase preferenceDatabase = PreferenceDatabase.getCurrent();
        // With no current preference database there is nothing to clear, so this step is skipped.
        if (preferenceDatabase != null) {
            preferenceDatabase.getTlStore().clear();
        }
    }

    private void readIntentExtras() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        // finish() only marks the activity to close, so onCreate still binds views, sets listeners
        // and tracks the entry event after this returns.
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.showToast(this, this.getString(R.string.get_info_fail_try_again));
            finish();
        }

        // An absent extra is treated as FROM_HOME, so the home label is reported.
        int from = getIntent().getIntExtra("from", FROM_HOME);//如果没有，默认从首页进入
        String fromName = null;
        switch (from) {
            case FROM_HOME:
                fromName = "从首页进入";
                break;
            case FROM_INVITE_SUCCESS:
                fromName = "从邀请成功进入";
                break;
            case FROM_MANAGE_FAMILY:
                fromName = "从家庭圈管理页面进入";
                break;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("InviteMemberSource", fromName);
        StatTracker.trackEvent("EnterInviteMember", "Home", null, map);
    }

    private void bindViews() {
        contactPickButton = (TextView) findViewById(R.id.invite_contact_pick_btn);
        phoneInput = (PhoneNumberEditText) findViewById(R.id.invite_input_box);
        inviteButton = (Button) findViewById(R.id.invite_family_btn);
        errorText = (TextView) findViewById(R.id.error);
        inputLayout = (RelativeLayout) findViewById(R.id.invite_input_layout);
    }

    private void setListeners() {
        contactPickButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        // Starts disabled because the box is empty; afterTextChanged enables it once the field
        // holds any character.
        inviteButton.setEnabled(false);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.input_phone);
    }

    private void setupPhoneInput() {
        phoneTextWatcher = new PhoneNumberWatcher(phoneInput);
        // The activity is not added to the field as a listener; it is only handed to
        // phoneTextWatcher as its delegate, so its TextWatcher methods depend on that watcher
        // passing events on.
        phoneTextWatcher.setDelegate(this);
        phoneInput.addTextChangedListener(phoneTextWatcher);
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});// 将EditText输入限制13位（包括空格）
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action submits; returning false for any other action leaves it to
                // the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitInvite();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_contact_pick_btn:
                openContactPicker();
                break;
            case R.id.invite_family_btn:
                submitInvite();
                break;
        }
    }

    private void openContactPicker() {
        Intent intent = new Intent();
        intent.setClass(this, LocalContactActivity.class);
        // 19 is the request code that onActivityResult checks. The picker is launched through
        // PermissionManager together with the contacts-read permission.
        PermissionManager.getInstance().requestForResult(this, 19, intent, Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled pick changes nothing and
        // shows no toast.
        if (requestCode == 19
                && resultCode != 0) {
            boolean pickedPhoneNumber = false;
            if (data != null) {
                Serializable obj = data.getSerializableExtra("PICK_CONTACT");
                // instanceof is false for null, so a missing or wrongly typed extra falls through
                // to the failure toast.
                if (obj instanceof ContactInfo) {
                    ContactInfo contactInfo = (ContactInfo) obj;
                    String phone = contactInfo != null ? contactInfo.getPrimaryPhone() : null;
                    if (!TextUtils.isEmpty(phone)) {
                        // The name and mode are set after setText. If the text callbacks run
                        // during setText with a short value they clear both, and setting them
                        // afterwards keeps the picked values.
                        phoneInput.setText(phone);
                        pickedContactName = contactInfo.getDisplayName();
                        inputMode=1;//标记为从通信录选择
                        pickedPhoneNumber = true;
                    }
                }
            }
            if (!pickedPhoneNumber) {
                // A failed pick also clears any earlier picked name, so a later invite does not
                // carry a stale contact name.
                pickedContactName = "";
                ToastUtils.showToast(this, getString(R.string.choose_fail_try_again));
            }
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        switch (event.getCode()) {
            // This is the event code of the invite reply. The cast assumes this code always
            // carries a FamilyStateEvent.
            case -2147287018:
                handleInviteResult((FamilyStateEvent) event);
                break;
        }
    }

    private void handleInviteResult(FamilyStateEvent event) {
        // The progress dialog is closed on both paths. On success, the number passed to the next
        // screen is read again from the input field.
        DialogMaker.dismiss();
        if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
            AddMemberSuccessActivity.start(AddFamilyMemberActivity.this,
                    familyId, phoneInput.getCanonicalPhoneNumber());
            finish();
        }
    }

    private void sendInvite(String phone) {
        // The statistic is recorded before the service check, so it is counted even when there is
        // no session and only the failure toast appears.
        reportMobileNext();

        FamilyService familyService = getFamilyService();
        if (familyService != null) {
            DialogMaker.showMessage(this, getString(R.string.inviting));

            // 传入从通信录选择的联系人名称
            familyService.inviteMember(familyId, phone, pickedContactName==null?"":pickedContactName);
        } else {
            ToastUtils.showToast(this, getString(R.string.invite_fail_try_again));
        }
    }

    private void reportMobileNext() {
        Map<String, String> map = new HashMap<String, String>();
        // Any mode other than 0 is reported as a contact pick.
        map.put("InviteMobbileType", inputMode == 0 ? "手动输入手机号" : "从通讯录选择");
        StatTracker.trackEvent("InviteMobileNext", "Home", null, map);
    }

    private FamilyService getFamilyService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // Returns null when no session is current; sendInvite treats that as an invite failure.
        return session != null ? session.getFamilyService() : null;
    }

    private void submitInvite() {
        // An invalid number shows the error text, shakes the input row and sends nothing. The next
        // edit removes the message through clearError.
        String inputPhone = phoneInput.getCanonicalPhoneNumber();
        if (!PhoneFormatUtils.isValidMobile(inputPhone)) {
            errorText.setText(R.string.register_mobile_float_err);
            ShakeAnimator.shake(inputLayout);
        } else {
            sendInvite(inputPhone);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled whenever the field is non-empty; whether the number is valid is
        // checked only at submit time.
        inviteButton.setEnabled(s != null && s.length() > 0);
        // Below 11 characters the number no longer counts as a contact pick, for example after the
        // field is cleared. The mode returns to manual and the picked name is dropped.
        if (s.length()<11){
            inputMode=0;
            pickedContactName = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit clears the validation message before the text changes.
        clearError();
    }

    private void clearError() {
        errorText.setText("");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
