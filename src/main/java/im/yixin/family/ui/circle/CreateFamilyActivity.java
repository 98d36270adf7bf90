/*
 * Lets the user name a new family and asks the family service to create it. Edits to the name
 * field update a length counter and enable the toolbar's done item through updateLengthTip. Done
 * runs submitCreate, which trims the name, hides the keyboard and sends a CreateFamilyRequest
 * while a progress dialog shows. The reply comes back through onEvent: errors go to
 * ErrorCodeHelper, and a returned family closes the screen, first opening FamilyCoverActivity when
 * the one-shot store reports a first creation.
 */
package im.yixin.family.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.TextView;

import im.yixin.util.InputMethodUtil;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.ClearEditText;
import im.yixin.stat.StatTracker;

/**
 * 创建家庭圈（家庭）
 */
public class CreateFamilyActivity extends YXFBaseActivity {

    private ClearEditText nameInput;// 输入框
    private TextView lengthTip;// 长度提示
    /**
     * Set in setupToolbar and used by updateLengthTip, so onCreate must set up the toolbar before
     * setupNameInput makes its first updateLengthTip call.
     */
    private MenuItem doneMenuItem;

    /**
     * @param context
     * @param from    进入来源
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, CreateFamilyActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_circle);

        trackEntrySource();

        bindViews();
        setupToolbar();
        setupNameInput();
    }

    public void trackEntrySource() {
        // The source string given to start is reported unchanged; it is null when the extra is
        // missing.
        String from = getIntent().getStringExtra("from");
        StatTracker.trackEvent("EnterCreateHome", "Home", null, StatTracker.newMapBuilder(1).put("CreateHomeSource", from).build());
    }

    private void bindViews() {
        nameInput = (ClearEditText) findViewById(R.id.input_family_edit_text);
        lengthTip = (TextView) findViewById(R.id.length_tip);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.create_family_circle);
        toolbar.inflateMenu(R.menu.create_circle_menu);
        // Kept so the item can be enabled and disabled as the name length changes.
        doneMenuItem = toolbar.getMenu().findItem(R.id.action_done);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_done:
                        submitCreate();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * The 15-character filter caps the count the counter shows. The initial call with 0 disables
     * done until something is typed.
     */
    private void setupNameInput() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length counts spaces, but submitCreate trims them, so a name made only of
                // spaces enables done and is then rejected with the empty-name toast.
                updateLengthTip(s.length());
            }
        });

        // 输入长度有限制
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        // 默认是0
        updateLengthTip(0);
    }

    private void updateLengthTip(int inputLength) {
        // For example, typing "Home" formats the counter with 4 and enables done; clearing the
        // field formats 0 and disables it.
        lengthTip.setText(getString(R.string.fifteen_length_tip, Integer.valueOf(inputLength)));
        doneMenuItem.setEnabled(inputLength > 0);
    }

    private void submitCreate() {
        // Leading and trailing spaces are trimmed, so they never become part of the requested
        // name.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, getString(R.string.family_name_is_empty));
            return;
        }

        // 统计：创建家庭圈名称
        StatTracker.trackEvent("CreateHomeName", "Home");

        // 隐藏键盘
        InputMethodUtil.hideKeyboard(nameInput);

        FamilyService familyService = getFamilyService();
        // Without a session no request is sent and no dialog is opened; only the network toast is
        // shown.
        if (familyService != null) {
            DialogMaker.showMessage(this, getString(R.string.creating));

            Relation.CreateFamilyRequest request = Relation.CreateFamilyRequest.newBuilder().setName(name).build();
            familyService.createFamily(request);
        } else {
            ToastUtils.showToast(this, getString(R.string.network_failed_unavailable));
        }
    }

    private FamilyService getFamilyService() {
        FamilySession familySession = SessionManager.getInstance().getCurrentSession();
        if (familySession != null) {
            return familySession.getFamilyService();
        } else {
            return null;
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        switch (event.getCode()) {
            // The event for this code is cast to FamilyInfoEvent; any other code is handled only
            // by the base class.
            case -2147287039:
                handleCreateResult((FamilyInfoEvent) event);
                break;
        }
    }

    private void handleCreateResult(FamilyInfoEvent event) {
        // Dismissed first so the progress dialog closes on both success and failure.
        DialogMaker.dismiss();
        if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
            Common.FamilyInfo familyInfo = event.getFamilyInfo();
            // A successful reply without family info keeps the screen open and shows a network
            // toast.
            if (familyInfo == null) {
                ToastUtils.showToast(this, getString(R.string.network_failed_unavailable));
                return;
            }

            if (shouldSetCover()) {
                FamilyCoverActivity.start(this, familyInfo.getName(), familyInfo.getId());
            }

            // finish runs after the cover screen is started, so going back from the cover screen
            // does not return here.
            finish();
        }
    }

    /**
     * 是否需要设置封面
     */
    private boolean shouldSetCover() {
        PreferenceDatabase preferenceDatabase = PreferenceDatabase.getCurrent();
        // With no current preference database the cover step is skipped.
        if (preferenceDatabase == null) {
            return false;
        }

        return preferenceDatabase.getOneshotStore().isFirstCreateFamily();
    }
}
