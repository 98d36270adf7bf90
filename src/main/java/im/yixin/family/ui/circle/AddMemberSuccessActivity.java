/*
 * Confirmation screen shown after an invitation succeeds; it reads the family id and invited
 * number from its launch intent. One button passes both to InviteShareHelper.resendInvite and
 * records a statistic. The other reopens AddFamilyMemberActivity as an invite-success entry and
 * closes this screen.
 */
package im.yixin.family.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.circle.share.InviteShareHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.stat.StatTracker;

/**
 * 成功添加成员提示页面
 */
public class AddMemberSuccessActivity extends YXFBaseActivity implements View.OnClickListener {

    private TextView continueInviteButton;
    private TextView tellHerButton;
    private String familyId;
    private String phone;

    /**
     * PHONE is the invited number. It is later handed to InviteShareHelper.resendInvite.
     */
    public static void start(Context context, String familyId, String phone) {
        Intent intent = new Intent(context, AddMemberSuccessActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("PHONE", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_member_success);

        readIntentExtras();
        bindViews();
        setListeners();
        setupToolbar();
    }

    public void readIntentExtras() {
        // If the extras are missing these fields stay null, and nothing here checks them before
        // they are passed to InviteShareHelper.
        familyId = getIntent().getStringExtra("FAMILY_ID");
        phone = getIntent().getStringExtra("PHONE");
    }

    private void bindViews() {
        continueInviteButton = (TextView) findViewById(R.id.continue_invite);
        tellHerButton = (TextView) findViewById(R.id.tell_her);
    }

    private void setListeners() {
        continueInviteButton.setOnClickListener(this);
        tellHerButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The toolbar is given an empty title.
        ToolbarHelper.setupDarkToolbar(this, toolbar, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tell_her:
                onTellHerClicked();
                break;
            case R.id.continue_invite:
                onContinueInviteClicked();
                break;
        }
    }

    private void onTellHerClicked()
    {
        // This screen stays open after the resend, so the button can be pressed again.
        InviteShareHelper.resendInvite(this, familyId, phone);

        // 统计
        StatTracker.trackSimpleEvent("InviteNextTell");
    }

    private void onContinueInviteClicked()
    {
        // Both screens finish once they hand off (the invite screen on success, this one here), so
        // repeated rounds of inviting do not stack copies of either screen.
        AddFamilyMemberActivity.openFromInviteSuccess(this, familyId);

        // 统计
        StatTracker.trackSimpleEvent("InviteAnother");

        finish();
    }
}
