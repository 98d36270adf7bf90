/*
 * Shows the signed-in user's avatar, nickname, gender and birthday as a four-row list and opens a
 * separate editor for each row. onCreate finds the RecyclerView, sets up the toolbar, builds the
 * items and attaches the adapter, in that order, because initList needs both the view and the item
 * list. onItemClick picks an editor from the tapped row's value id. Results come back through
 * onActivityResult, which writes the returned value into the matching item's subtitle and
 * refreshes only that row. The update methods index the shared items list by the fixed positions 0
 * to 3, so the row order built in initItems must stay in step with those indexes.
 */
package im.yixin.family.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import im.yixin.util.DateFormatter;
import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.common.activity.AvatarFamilyPhotoActivity;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.me.adapter.SelfInfoAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Desc: 个人信息编辑页面
 */
public class SelfInfoEditActivity extends YXFBaseActivity {

    /**
     * onActivityResult matches results against these codes, so a row updates only when its editor
     * answers under the same code.
     */
    private static final int REQUEST_CODE_EDIT_AVATAR = 0x16;
    private static final int REQUEST_CODE_EDIT_NICK = 0x10;
    private static final int REQUEST_CODE_EDIT_GENDER = 0x11;
    private static final int REQUEST_CODE_EDIT_BIRTHDAY = 0x12;
    private RecyclerView recyclerView;
    private List<CommonItem> items;
    private BaseRecyclerAdapter adapter;

    /**
     * Starts the page with a plain intent and does not ask for a result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelfInfoEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_info_edit);
        initViews();
        initToolbar();
        // initItems must run before initList, which hands this list to the adapter; if the order
        // were swapped, the adapter would get a null list.
        initItems();
        initList();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.edit_self_info);
    }

    private void initToolbar() {
        ToolbarHelper.setupDarkToolbar(this, (Toolbar) findViewById(R.id.my_toolbar), R.string.self_info);
    }

    private void initItems() {
        // The user is read once here; with no session, each row falls back to an empty string or
        // the not-set text.
        Common.UserInfo info = getUserInfo();
        items = new ArrayList<>(4);
        // item ids 0..3 (avatar, nick, gender, birthday); view type 1 = header info, 2 = arrow row
        String url = info != null ? info.getPhoto() : "";
        // Only the avatar row uses view type 1, and its subtitle carries the photo URL rather than
        // display text.
        items.add(new CommonItem(0, 1, getString(R.string.head_view), url, true));
        String nick = info != null ? info.getNickname() : "";
        items.add(new CommonItem(1, 2, getString(R.string.nick), nick, true));
        items.add(new CommonItem(2, 2, getString(R.string.gender), getGenderText(info), true));
        items.add(new CommonItem(3, 2, getString(R.string.birthday), getBirthdayText(info)));
    }

    private String getBirthdayText(Common.UserInfo info) {
        // A birthday of 0 counts as unset, so the row shows the not-set text instead of a
        // formatted date.
        return (info == null || info.getBirthday() == 0L) ? getString(R.string.no_set) : DateFormatter.formatDate(info.getBirthday());
    }

    private String getGenderText(Common.UserInfo info) {
        int sex = info != null ? info.getSexValue() : Common.Sex.FEMALE.getNumber();
        // A sex value that matches neither FEMALE nor MAN keeps this not-set label.
        String value = getString(R.string.no_set);
        if (sex == Common.Sex.FEMALE.getNumber()) {
            value = getString(R.string.female);
        } else if (sex == Common.Sex.MAN.getNumber()) {
            value = getString(R.string.male);
        }
        return value;
    }

    private void initList() {
        // After creation, rows are never added or removed; only their content changes, through
        // notifyItemChanged.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Taps are routed to onItemClick with the tapped item; long clicks return false, so they
        // are not consumed.
        adapter = new BaseRecyclerAdapter<>(items, new SelfInfoAdapter(), new ItemClickListener<CommonItem>() {
            @Override
            public void onItemClick(View view, int position, CommonItem item) {
                SelfInfoEditActivity.this.onItemClick(item);
            }

            @Override
            public boolean onItemLongClick(View v, int position, CommonItem item) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onItemClick(CommonItem item) {
        // Dispatches on the item's value id rather than its adapter position, so these ids must
        // match the ones set in initItems; an unknown id does nothing.
        switch (item.value) {
            case 0:
                openAvatarPage();
                break;
            case 1:
                openNickSetting();
                break;
            case 2:
                openGenderSetting();
                break;
            case 3:
                openBirthdaySetting();
                break;
        }
    }

    private void openNickSetting() {
        Common.UserInfo info = getUserInfo();
        String nick = info != null ? info.getNickname() : "";
        NickSettingActivity.startForResult(this, nick);
    }

    private void openGenderSetting() {
        Common.UserInfo info = getUserInfo();
        int gender = info != null ? info.getSexValue() : Common.Sex.FEMALE.getNumber();
        GenderSettingActivity.startForResult(this, gender);
    }

    private void openBirthdaySetting() {
        Common.UserInfo info = getUserInfo();
        // With no user info, the birthday editor starts from the current time.
        long birth = info != null ? info.getBirthday() : new Date().getTime();
        BirthdaySettingActivity.startForResult(this, birth);
    }

    /**
     * Returns null when there is no session or no user service. Every caller supplies its own
     * fallback.
     */
    private Common.UserInfo getUserInfo() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        UserServiceClient userService = session != null ? session.getUserService() : null;
        return userService != null ? userService.getMyUserInfo() : null;
    }

    private void openAvatarPage() {
        Common.UserInfo info = getUserInfo();
        String photo = info != null ? info.getPhoto() : "";
        // Passes the current photo URL, plus a fixed label string that names this page as the
        // entry point.
        AvatarFamilyPhotoActivity.launchForResult(this, photo, "编辑个人信息页进入");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results that carry no Intent, leave every row unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_NICK:
                    String nick = data.getStringExtra("nick");
                    updateNick(nick);
                    break;
                case REQUEST_CODE_EDIT_GENDER:
                    // A result with no gender extra is read as FEMALE's number.
                    int gender = data.getIntExtra("gender", Common.Sex.FEMALE.getNumber());
                    updateGender(gender);
                    break;
                case REQUEST_CODE_EDIT_BIRTHDAY:
                    // The birthday comes back as ready-made text and is shown as is, without going
                    // through DateFormatter.
                    String birth = data.getStringExtra("birthday");
                    updateBirthday(birth);
                    break;
                case REQUEST_CODE_EDIT_AVATAR:
                    String avatar = data.getStringExtra("photo");
                    updateAvatar(avatar);
                    break;
            }
        }
    }

    private void updateBirthday(String birth) {
        items.get(3).subtitle = birth;
        adapter.notifyItemChanged(3);
    }

    private void updateGender(int gender) {
        items.get(2).subtitle = gender == Common.Sex.FEMALE.getNumber() ? getString(R.string.female) : getString(R.string.male);
        adapter.notifyItemChanged(2);
    }

    private void updateNick(String nick) {
        // A null or empty nickname is ignored, so the row keeps its previous text.
        if (!TextUtils.isEmpty(nick)) {
            items.get(1).subtitle = nick;
            adapter.notifyItemChanged(1);
        }
    }

    private void updateAvatar(String avatar) {
        // The subtitle holds the new photo URL, which HeaderInfoHolder passes to the image loader
        // when the row is rebound.
        items.get(0).subtitle = avatar;
        adapter.notifyItemChanged(0);
    }
}
