/*
 * Builds the personal center as an ordered list of CommonItem rows, each tagged with a row id and
 * a view type, and shows it through BaseRecyclerAdapter with SettingAdapter. Taps are routed by
 * row id to other screens or to a logout confirmation. Two rows carry live data: the self info row
 * holds the current UserInfo and the message row holds the unread state, and onEvent refreshes
 * both from session events. The adapter calls onShow when the self info row is shown, which lets a
 * birthday tip be placed over it once.
 */
package im.yixin.family.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feedback.FeedbackActivity;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.proto.service.request.NotifyHandler;
import im.yixin.family.proto.service.request.SyncState;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.base.popup.PopupTip;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.me.adapter.SettingAdapter;
import im.yixin.family.ui.message.activity.MessageCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 个人中心：个人信息、消息、账号与绑定、提醒和上传设置、反馈、关于、退出
 */
public class SelfCenterActivity extends YXFBaseActivity implements SettingAdapter.OnBirthdayHintListener {

    // row ids (CommonItem.value); the holders read 4 and 5 (binds) and 6, 7 and 8 (switches)
    private static final int ITEM_SELF_INFO = 1;
    private static final int ITEM_MESSAGE = 2;
    private static final int ITEM_ACCOUNT = 3;
    private static final int ITEM_BIND_WECHAT = 4;
    private static final int ITEM_BIND_YIXIN = 5;
    private static final int ITEM_MUTE = 6;
    private static final int ITEM_VIBRATE = 7;
    private static final int ITEM_WIFI_UPLOAD = 8;
    private static final int ITEM_EDIT_INFO = 9;
    private static final int ITEM_ABOUT = 10;
    private static final int ITEM_LOGOUT = 11;
    /**
     * The ids only need to be distinct; the order of the rows comes from initItems, not from these
     * values.
     */
    private static final int ITEM_FEEDBACK = 12;

    private RecyclerView recyclerView;
    private List<CommonItem> items;
    private BaseRecyclerAdapter<CommonItem> adapter;

    /**
     * Kept so that onEvent can swap their data in place and redraw them.
     */
    private CommonItem selfInfoItem;
    private CommonItem messageItem;

    /**
     * Non-null once built; onShow checks this so the tip is built at most once per screen, and
     * onDestroy releases it.
     */
    private PopupTip birthdayTip;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelfCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_center);
        recyclerView = (RecyclerView) findViewById(R.id.self_center_list);
        ToolbarHelper.setupDarkToolbar(this, (Toolbar) findViewById(R.id.my_toolbar), R.string.self_center);
        initItems();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tip exists only if onShow found the birthday unset.
        if (birthdayTip != null) {
            birthdayTip.release();
        }
    }

    /**
     * view types: 0 separator, 1 self info, 2 arrow, 3 bind, 4 switch, 5 logout, 6 desc, 7 unread
     * arrow; checked shows the row's divider.
     */
    private void initItems() {
        items = new ArrayList<>();
        // The profile header row; its data starts as the cached UserInfo, which is null when there
        // is no session.
        selfInfoItem = new CommonItem(ITEM_SELF_INFO, 1);
        selfInfoItem.data = getUserInfo();
        // Its data comes from getUnread, so it is either a ReadState or a Boolean.
        messageItem = new CommonItem(ITEM_MESSAGE, 7, getString(R.string.self_center_message));
        messageItem.data = getUnread();

        // Separators use value 0, which has no case in onItemClick, so tapping them does nothing.
        items.add(new CommonItem(0, 0));
        items.add(selfInfoItem);
        items.add(new CommonItem(0, 0));
        items.add(messageItem);
        items.add(new CommonItem(0, 0));
        // Passing true shows the divider under the row; the last row of each group leaves it
        // unset.
        items.add(new CommonItem(ITEM_EDIT_INFO, 2, getString(R.string.self_info), true));
        items.add(new CommonItem(ITEM_ACCOUNT, 2, getString(R.string.account_and_pwd), true));
        items.add(new CommonItem(ITEM_BIND_WECHAT, 3, getString(R.string.wechat), true));
        items.add(new CommonItem(ITEM_BIND_YIXIN, 3, getString(R.string.yixin)));
        items.add(new CommonItem(0, 0));
        items.add(new CommonItem(ITEM_MUTE, 4, getString(R.string.setting_mute), true));
        items.add(new CommonItem(ITEM_VIBRATE, 4, getString(R.string.setting_vibrate), true));
        items.add(new CommonItem(ITEM_WIFI_UPLOAD, 4, getString(R.string.setting_wifi_upload)));
        // The description under the Wi-Fi upload switch, also value 0 and so not tappable.
        items.add(new CommonItem(0, 6, getString(R.string.setting_wifi_upload_desc)));
        items.add(new CommonItem(ITEM_FEEDBACK, 2, getString(R.string.feed_bak), true));
        items.add(new CommonItem(ITEM_ABOUT, 2, getString(R.string.about_app)));
        items.add(new CommonItem(0, 0));
        items.add(new CommonItem(ITEM_LOGOUT, 5));
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<>(items, new SettingAdapter(this), new ItemClickListener<CommonItem>() {
            @Override
            public void onItemClick(View view, int position, CommonItem item) {
                if (item != null) {
                    SelfCenterActivity.this.onItemClick(item);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position, CommonItem item) {
                // Returns false so that long presses are not consumed.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onItemClick(CommonItem item) {
        // Ids 0, 1 and 4 to 8 have no case here and do nothing on tap.
        switch (item.value) {
            case ITEM_MESSAGE:
                MessageCenterActivity.start(this);
                break;
            case ITEM_EDIT_INFO:
                SelfInfoEditActivity.start(this);
                break;
            case ITEM_ACCOUNT:
                AccountPwdActivity.start(this);
                break;
            case ITEM_FEEDBACK:
                FeedbackActivity.start(this);
                break;
            case ITEM_ABOUT:
                AboutActivity.start(this);
                break;
            case ITEM_LOGOUT:
                confirmLogout();
                break;
        }
    }

    /**
     * Points at the unset birthday once per account, the first time the self info row shows it.
     */
    @Override
    public void onShow(final View view) {
        PreferenceDatabase database = PreferenceDatabase.getCurrent();
        // Returns early when the tip already exists (the row can be bound many times), when no
        // preference store is open, or when the one-shot flag says the tip has already been used.
        if (birthdayTip != null || database == null || !database.getOneshotStore().isFirstSettingBirthday()) {
            return;
        }
        birthdayTip = PopupTip.builder(this).setLayoutRes(R.layout.self_center_birthday_tip).build();
        // Shown after the layout pass that is binding the row.
        view.post(new Runnable() {
            @Override
            public void run() {
                birthdayTip.show(view);
            }
        });
    }

    private Common.UserInfo getUserInfo() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        UserServiceClient userService = session != null ? session.getUserService() : null;
        // Null when there is no session or no user service; the self info row then gets null data.
        return userService != null ? userService.getMyUserInfo() : null;
    }

    /**
     * The read state when it counts unread messages, otherwise whether notifications are pending.
     */
    private Object getUnread() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session == null) {
            return false;
        }
        SyncState syncState = session.getSyncState();
        ReadState state = syncState != null ? syncState.getMessagesReadState() : null;
        // A positive unread count wins; for example, 3 unread messages return the ReadState even
        // if notifications are also pending, while 0 falls through to the Boolean check.
        if (state != null && state.getUnreadCount() > 0) {
            return state;
        }
        NotifyHandler notifyHandler = session.getNotifyHandler();
        // The result is boxed to a Boolean, so the message row's holder has to handle both a
        // ReadState and a Boolean.
        return notifyHandler != null && notifyHandler.hasPending();
    }

    private void confirmLogout() {
        // Logout happens only through the positive button; cancel just closes the dialog.
        DialogMaker.createBuilder(this)
                .setMessage(R.string.self_center_logout_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.self_center_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .show();
    }

    private void logout() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // With no session, nothing is sent and no progress dialog appears.
        if (session != null) {
            DialogMaker.showMessageRes(this, R.string.self_center_logging_out);
            // The reply arrives as an event, and onLogout closes the progress dialog.
            session.requestLogout();
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // user info saved or synced
            case -2147352573:
            // third-party bind result
            case -2147483642:
                // Both events re-read the UserInfo from the user service rather than taking it
                // from the event.
                Common.UserInfo info = getUserInfo();
                // A birthday of 0 counts as unset. birthdayTip stays non-null after release, so
                // onShow never builds a second tip on this screen.
                if (birthdayTip != null && info != null && info.getBirthday() != 0L) {
                    birthdayTip.release();
                }
                selfInfoItem.data = info;
                // Redraws every row, not only the self info row.
                adapter.notifyDataSetChanged();
                break;
            // unread messages or notifications changed
            case -2147155963:
            case -2146893823:
                messageItem.data = getUnread();
                // Only the message row is redrawn; indexOf finds its position, which is 3 in the
                // list built by initItems.
                adapter.notifyItemChanged(items.indexOf(messageItem));
                break;
            // logout result
            case -2147483645:
                onLogout((ErrorEvent) event);
                break;
        }
    }

    /**
     * After a logout the entrance screen opens in a cleared task.
     */
    private void onLogout(ErrorEvent event) {
        // The progress dialog is dismissed on both outcomes.
        DialogMaker.dismiss();
        if (event.hasCause()) {
            ToastUtils.show(this, getString(R.string.network_failed_unavailable));
        } else {
            Intent intent = ActivityNavigator.entranceIntent(this);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
            // return to screens of the account that logged out.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
