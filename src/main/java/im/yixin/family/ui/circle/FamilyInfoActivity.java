/*
 * Shows the settings screen of one family circle as a fixed list of CommonItem rows in a
 * RecyclerView, filled from the current session's FamilyService. onCreate reads the id and initial
 * name from the intent, builds the rows, attaches the adapter and then calls loadFamilyInfo, which
 * shows info returned by getFamily at once and asks the service for the members. Later results
 * arrive through onEvent, which picks a handler by event code. Each handler either reports the
 * error through ErrorCodeHelper or writes new data into the shared items list and refreshes the
 * adapter. Row clicks open name editing, cover editing or a confirmation to leave the family.
 */
package im.yixin.family.ui.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.error.ErrorCodes;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyEmptyEvent;
import im.yixin.family.proto.service.event.family.FamilyErrorEvent;
import im.yixin.family.proto.service.event.family.FamilyExitEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoResultEvent;
import im.yixin.family.proto.service.event.family.FamilyMembersEvent;
import im.yixin.family.proto.service.event.family.FamilyNameEvent;
import im.yixin.family.proto.service.event.family.FamilyNoticeEvent;
import im.yixin.family.proto.service.event.family.FamilyOperationEvent;
import im.yixin.family.proto.service.event.family.FamilyStateEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.circle.adapter.CircleSettingAdapter;
import im.yixin.family.ui.common.activity.CoverFamilyPhotoActivity;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.stat.StatTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 圈信息
 */
public class FamilyInfoActivity extends YXFBaseActivity {
    /*
     * views
     */
    private RecyclerView infoList;

    /**
     * Raw-typed adapter over items. Handlers change rows in items directly and then call
     * notifyDataSetChanged on this adapter, so it must exist before any handler runs.
     */
    private BaseRecyclerAdapter adapter;

    /**
     * Rows in display order. Handlers and clicks find a row by item.value: 1 receives the member
     * list, 2 the name, 3 the mark-day list, and clicks on 2, 4 or 5 start an action.
     */
    private List<CommonItem> items;

    /*
     * data
     */
    private String familyId;

    /**
     * Starts as the intent extra and is overwritten with the server name by showFamilyInfo. It may
     * be null or empty, so display goes through getDisplayName; dialogs, error text and the name
     * editor read it directly.
     */
    public String familyName;

    /**
     * Set only by showFamilyInfo, so it stays null until some family info has been shown. It is
     * passed to the cover editor.
     */
    private String familyIcon;

    /**
     * familyId is required: readIntent closes the screen when it is empty. familyName is the initial
     * name shown until server data arrives.
     */
    public static void start(Context context, String familyId, boolean isCreator, String familyName) {
        Intent intent = new Intent(context, FamilyInfoActivity.class);

        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("CREATE", isCreator);
        intent.putExtra("FAMILY_NAME", familyName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_info);

        readIntent();

        findViews();

        setupToolbar();

        // buildItems must follow readIntent because the name row reads familyName through
        // getDisplayName.
        buildItems();

        // Must run last: it creates the adapter and then calls loadFamilyInfo, and showFamilyInfo
        // needs that adapter to be non-null.
        setupRecycler();
    }

    private void readIntent() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        // A null or empty id shows a toast and closes the screen.
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.showToast(this, getString(R.string.load_fail_try_again));
            finish();
        }
        // The name may be absent, leaving familyName null; getDisplayName shows a placeholder in
        // that case.
        familyName = getIntent().getStringExtra("FAMILY_NAME");
    }

    private void findViews() {
        infoList = (RecyclerView) findViewById(R.id.family_info);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.family_circle_info);
    }

    private void buildItems() {
        items = new ArrayList<>();

        // Rows built with 0, 0 match no case in showFamilyInfo, showMembers or onItemClick, so
        // they only take up their place in the list.
        items.add(new CommonItem(1, 1));
        items.add(new CommonItem(0, 0));
        // The click switch reads item.value, and case 5 opens the cover editor, so this row leads
        // to cover editing.
        items.add(new CommonItem(5, 2, getString(R.string.family_cover), getString(R.string.click_change), true));
        items.add(new CommonItem(2, 2, getString(R.string.family_name), getDisplayName()));
        items.add(new CommonItem(0, 0));
        items.add(new CommonItem(3, 3));
        items.add(new CommonItem(0, 0));
        items.add(new CommonItem(0, 0));
        items.add(new CommonItem(0, 0));
        items.add(new CommonItem(4, 4));
    }

    private String getDisplayName() {
        // For example, a null or empty name gives the click_to_edit string, while "Home" is
        // returned as "Home".
        return TextUtils.isEmpty(familyName) ? getString(R.string.click_to_edit) : familyName;
    }

    private void setupRecycler() {
        // Tells the RecyclerView its own size does not change when the adapter content changes.
        infoList.setHasFixedSize(true);
        infoList.setLayoutManager(new LinearLayoutManager(this));
        // Clicks are forwarded to the activity's onItemClick. Long clicks return false, so they
        // are not consumed.
        adapter = new BaseRecyclerAdapter<>(items, new CircleSettingAdapter(), new ItemClickListener<CommonItem>() {
            @Override
            public void onItemClick(View view, int position, CommonItem data) {
                FamilyInfoActivity.this.onItemClick(data);
            }

            @Override
            public boolean onItemLongClick(View view, int position, CommonItem data) {
                return false;
            }
        });
        infoList.setAdapter(adapter);
        loadFamilyInfo();
    }

    /**
     * 初始加载群详情和群成员
     */
    private void loadFamilyInfo() {
        // With no session there is no service, so only a toast is shown and the rows keep their
        // initial text.
        FamilyService service = getFamilyService();
        if (service != null) {
            // If getFamily returns null, the name and mark-day rows keep their initial text until
            // an event brings family info.
            Common.FamilyInfo info = service.getFamily(familyId);
            if (info != null) {
                showFamilyInfo(info);
            }

            // The return value is not used; the member row is filled only when a
            // FamilyMembersEvent reaches handleKickResult.
            service.getFamilyMembers(familyId);
        } else {
            ToastUtils.showToast(this, getString(R.string.load_fail_try_again));
        }
    }

    private FamilyService getFamilyService() {
        FamilySession currentSession = SessionManager.getInstance().getCurrentSession();
        // Returns null when there is no current session. Every caller checks for null before using
        // the service.
        return currentSession != null ? currentSession.getFamilyService() : null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        // The base class still sees every event, but this screen's handlers run only while
        // isInActivityStack() is true.
        if (!isInActivityStack()) {
            return;
        }

        // dispatch family service events by their code
        switch (event.getCode()) {
            case -2147287017:
                handleInviteResult((FamilyEmptyEvent) event);
                break;
            case -2147287019:
                handleKickResult((FamilyMembersEvent) event);
                break;
            case -2147287027:
                handleMarkDayResult((FamilyErrorEvent) event);
                break;
            case -2147287029:
                handleMarkDayDelete((FamilyOperationEvent) event);
                break;
            case -2147287035:
                handleJoinResult((FamilyExitEvent) event);
                break;
            case -2147287028:
                handleQuitResult((FamilyNoticeEvent) event);
                break;
            case -2147287038:
                handleFamilyResult((FamilyInfoResultEvent) event);
                break;
            case -2147287037:
                handleDismissResult((FamilyNameEvent) event);
                break;
            case -2147287018:
                handleRefreshEvent((FamilyStateEvent) event);
                break;
            default:
                break;
        }
    }

    private void handleRefreshEvent(FamilyStateEvent event) {
        if (event.hasCause()) {
        }

        // Reached whether or not the event has a cause, so every refresh event asks for the member
        // list again.
        FamilyService service = getFamilyService();
        if (service != null) {
            service.getFamilyMembers(familyId);
        }
    }

    private void handleInviteResult(FamilyEmptyEvent event) {
        if (event.hasCause()) {
            // The error message is built with the family name, for example naming the circle the
            // invite concerned.
            ErrorCodeHelper.showCodeMessageWithText(this, event.getErrorCode(), familyName);
        } else {
            // Tag 2 selects the remove_success text, and any other tag selects
            // already_cancel_invite. Either way the members are then requested again.
            ToastUtils.showToast(this, getString(
                    event.tag == 2 ? R.string.remove_success : R.string.already_cancel_invite));

            FamilyService service = getFamilyService();
            if (service != null) {
                service.getFamilyMembers(familyId);
            }
        }
    }

    private void handleQuitResult(FamilyNoticeEvent event) {
        if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
            // On success the name and mark-day rows are rebuilt from the info carried by the
            // event.
            showFamilyInfo(event.getFamilyInfo());
        }
    }

    private void handleMarkDayResult(FamilyErrorEvent event) {
        if (event.hasCause()) {
            ErrorCodes errorCodes = ErrorCodeHelper.parseCode(this, event.getErrorCode());
            // FAMILY_MARK_DAY_ALREADY_DEAL is handled like a success and still refreshes from the
            // event's info. Any other error code, or one that does not parse, is dropped without a
            // message.
            if (errorCodes == null || errorCodes != ErrorCodes.FAMILY_MARK_DAY_ALREADY_DEAL) {
                return;
            }
        }
        showFamilyInfo(event.getFamilyInfo());
    }

    private void handleKickResult(FamilyMembersEvent event) {
        if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
            showMembers(event.getMembers());
        }
    }

    private void handleMarkDayDelete(FamilyOperationEvent event) {
        // Errors are ignored here; only a success updates the rows.
        if (!event.hasCause()) {
            showFamilyInfo(event.getFamilyInfo());
        }
    }

    private void handleFamilyResult(FamilyInfoResultEvent event) {
        // The progress dialog is dismissed first, whatever the result.
        DialogMaker.dismiss();
        if (event.hasCause()) {
            // An error is reported only when the tag is 1; with any other tag it is silently
            // ignored.
            if (event.tag == 1) {
                ErrorCodeHelper.handleCode(this, event.getErrorCode());
            }
        } else {
            showFamilyInfo(event.getFamilyInfo());
        }
    }

    private void handleDismissResult(FamilyNameEvent event) {
        event.getFamilyId();
        if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
            // On success the screen closes.
            finish();
        }
    }

    private void handleJoinResult(FamilyExitEvent event) {
        if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
            showFamilyInfo(event.getFamilyInfo());
        }
    }

    private void showFamilyInfo(Common.FamilyInfo info) {
        // Null info shows a toast and leaves every row unchanged.
        if (info == null) {
            ToastUtils.showToast(this, getString(R.string.get_data_error_try_again));
            return;
        }

        familyIcon = info.getIcon();
        // 更新数据
        boolean flag = false;
        for (CommonItem item : this.items) {
            switch (item.value) {
                case 2:
                    familyName = info.getName();
                    // The new server name goes through getDisplayName, so an empty name still
                    // shows the placeholder.
                    item.subtitle = getDisplayName();
                    item.data = info.getId();
                    flag = true;
                    break;
                case 3:
                    // The mark-day row carries the list in data and the family id in subtitle.
                    item.data = info.getMarkDayList();
                    item.subtitle = info.getId();
                    flag = true;
                    break;
            }
        }
        if (flag) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void showMembers(List<Common.FamilyMember> members) {
        // 更新数据
        if (members == null || members.size() == 0) {
            ToastUtils.showToast(this, getString(R.string.get_data_error_try_again));
            return;
        }

        for (CommonItem item : this.items) {
            // Only the first row with value 1 is updated; the adapter is then refreshed.
            if (item.value == 1) {
                item.data = sortMembers(members);
                item.subtitle = String.valueOf(familyId);
                break;
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    private List<Common.FamilyMember> sortMembers(List<Common.FamilyMember> members) {
        // The guard is repeated here, so an empty or null input returns an immutable empty list.
        if (members == null || members.size() == 0) {
            return Collections.emptyList();
        }

        // type 1 goes first, type 2 right after it
        List<Common.FamilyMember> sorted = new ArrayList<>(members.size());
        // A new list is built and the input is not reordered. For example, types [3, 1, 2] give
        // [3], then [1, 3] with 1 inserted at 0, then [1, 2, 3] with 2 inserted at min(1, 2) = 1.
        // Members of other types keep their relative order, and a later type-1 member goes before
        // an earlier one.
        for (Common.FamilyMember member : members) {
            if (member.getType() == 1) {
                sorted.add(0, member);
            } else if (member.getType() == 2) {
                sorted.add(Math.min(1, sorted.size()), member);
            } else {
                sorted.add(member);
            }
        }

        return sorted;
    }

    /**
     * Only values 2, 4 and 5 act; taps on any other row do nothing.
     */
    private void onItemClick(CommonItem item) {
        switch (item.value) {
            case 2:
                openNameEdit();
                break;
            case 4:
                confirmLeaveFamily();
                break;
            case 5:
                openCoverEdit();
                break;
            default:
                break;
        }
    }

    private void openNameEdit() {
        // Passes the current familyName, which is the server name once info has been shown, or
        // else the intent value.
        FamilyNameEditActivity.start(this, familyName, familyId);
        StatTracker.track("ManageChangeName", "Home");
    }

    private void openCoverEdit() {
        // familyIcon is still null if no family info has been shown yet.
        CoverFamilyPhotoActivity.launch(this, familyIcon, familyId);
        StatTracker.track("ManageChangePic", "Home");
    }

    private void confirmLeaveFamily() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(this);
        // The message is formatted with familyName, which may be null if no name is known.
        builder.setMessage(getString(R.string.leave_family_desc,
                                     familyName));
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatTracker.track("LeaveHome", "Home");
                FamilyService service = getFamilyService();
                if (service != null) {
                    // The result is not handled here; it arrives later as an event through
                    // onEvent.
                    service.leaveFamily(familyId);
                } else {
                    ToastUtils.showToast(FamilyInfoActivity.this, getString(R.string.network_failed_unavailable));
                }
            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }
}
