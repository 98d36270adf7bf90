/*
 * Shows two gender choices; each tap marks the choice with a check icon and at once sends it
 * through the current session's user service. The start value comes from the "gender" extra, with
 * female used when the extra is absent. The setUserInfo result event either shows a failure toast
 * or returns the chosen gender with RESULT_OK and closes. The gender field links the tap handler,
 * the request and the returned result.
 */
package im.yixin.family.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;

public class GenderSettingActivity extends YXFBaseActivity implements View.OnClickListener {

    private TextView maleView;
    private TextView femaleView;

    public static void startForResult(Activity context, int gender) {
        Intent intent = new Intent(context, GenderSettingActivity.class);
        intent.putExtra("gender", gender);
        // Request code 17; the chosen gender comes back in the "gender" int extra.
        context.startActivityForResult(intent, 17);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_setting);
        initViews();
        bindListeners();
        initToolbar();
        loadGender();
    }

    private void initViews() {
        maleView = (TextView) findViewById(R.id.gender_male);
        femaleView = (TextView) findViewById(R.id.gender_female);
    }

    private void bindListeners() {
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, myToolbar, R.string.gender);
    }

    private int gender;

    private void loadGender() {
        int defaultGender = Common.Sex.FEMALE.getNumber();
        gender = getIntent().getIntExtra("gender", defaultGender);
        updateGenderView(gender);
    }

    private void saveGender() {
        UserServiceClient service = userService();
        if (service != null) {
            service.setUserInfo(User.SetUserInfoRequest.newBuilder()
                    .setSexValue(gender)
                    .build());
        } else {
            // Without a session the failure toast is shown and nothing is sent.
            ToastUtils.show(this, getString(R.string.gender_setting_fail));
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
            // Result event for setUserInfo. Success returns the chosen gender and closes the
            // screen.
            case -2147352574:
                onSetSex((ErrorEvent)event);
                break;
        }
    }

    private void onSetSex(ErrorEvent event) {
        if (event.hasCause()) {
            ToastUtils.show(this, getString(R.string.gender_setting_fail));
        } else {
            Intent returnIntent = new Intent();
            // Returns the gender field, which updateGenderView set from the tapped row.
            returnIntent.putExtra("gender", gender);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_male:
                // updateGenderView must run first, because saveGender reads the gender field it
                // sets.
                updateGenderView(Common.Sex.MAN.getNumber());
                saveGender();
                break;
            case R.id.gender_female:
                updateGenderView(Common.Sex.FEMALE.getNumber());
                saveGender();
                break;
        }
    }

    private void updateGenderView(int gender) {
        this.gender = gender;
        // Resource 0 means no drawable, so at most one row shows the check; a number matching
        // neither MAN nor FEMALE shows none.
        int femaleRightIcon = gender == Common.Sex.FEMALE.getNumber() ? R.drawable.checked_icon : 0;
        femaleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, femaleRightIcon, 0);
        int maleRightIcon = gender == Common.Sex.MAN.getNumber() ? R.drawable.checked_icon : 0;
        maleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, maleRightIcon, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
