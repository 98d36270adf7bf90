/*
 * Lists the mark days of one family, read from FamilyService.getFamily when the screen opens. The
 * backing list markDays is shared with the adapter and is refilled in place whenever an event
 * carries new family info. A tap opens FamilyMarkDayActivity in edit mode with the day's fields. A
 * long press asks for confirmation and then calls deleteMarkDay. Errors from both handled events
 * are ignored, so the list changes only on success.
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
import android.view.ViewGroup;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyErrorEvent;
import im.yixin.family.proto.service.event.family.FamilyNoticeEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.circle.holder.MarkDayHolder;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.stat.StatTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记日列表
 */
public class FamilyMarkDayListActivity extends YXFBaseActivity {

    /*
     * views
     */
    private RecyclerView list;

    /**
     * Built over markDays, so refreshing the list only needs a change to that list followed by
     * notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<Common.FamilyMarkDay> adapter;

    /**
     * The same instance is held by the adapter, so it must be cleared and refilled rather than
     * replaced.
     */
    private List<Common.FamilyMarkDay> markDays;

    /*
     * data
     */
    private String familyId;

    public static void start(Context context, String familyId) {
        Intent intent = new Intent(context, FamilyMarkDayListActivity.class);

        intent.putExtra("FAMILY_ID", familyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_mark_day_list);

        readIntent();

        findViews();

        setupToolbar();

        setupAdapter();

        loadMarkDays();
    }

    public void readIntent() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        // A null or empty id shows a toast and closes the screen.
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.showToast(this, getString(R.string.load_fail_try_again));
            finish();
        }
    }

    private void findViews() {
        list = (RecyclerView) findViewById(R.id.mark_day_list);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, toolbar, R.string.family_circle_mark_day);
    }

    private void setupAdapter() {
        markDays = new ArrayList<>();
        adapter = new BaseRecyclerAdapter<>(
                markDays,
                new ItemDelegate<Common.FamilyMarkDay>() {
                    @Override
                    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
                        // Every item uses view type 0 and therefore the same layout and holder.
                        return new MarkDayHolder(parent, inflateItemView(parent, viewType));
                    }

                    @Override
                    public int getItemType(Common.FamilyMarkDay familyMarkDay, int position) {
                        return 0;
                    }

                    @Override
                    public int getLayoutId(int viewType) {
                        return R.layout.view_holder_mark_day_arrow;
                    }
                },
                new ItemClickListener<Common.FamilyMarkDay>() {
                    @Override
                    public void onItemClick(View view, int position, Common.FamilyMarkDay data) {
                        // The editor gets the day's own familyId, id, name and time, which puts it
                        // in edit mode because the id is non-zero.
                        if (data != null) {
                            StatTracker.track("ManageChangeDay", "Home");
                            FamilyMarkDayActivity.start(FamilyMarkDayListActivity.this, data.getFamilyId(),
                                    data.getId(), data.getName(), data.getMarkTime());
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, int position, final Common.FamilyMarkDay data) {
                        // Returning true consumes the long press, so it is not also handled as a
                        // click.
                        confirmDelete(data);
                        return true;
                    }
                });
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private void confirmDelete(final Common.FamilyMarkDay day) {
        AlertDialog.Builder builder = DialogMaker.createBuilder(this);
        builder.setTitle(R.string.delete_mark_day);
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatTracker.track("ManageDeleteDay", "Home");
                // Without a service nothing is sent and no message is shown. The day's own
                // familyId is used, not the screen's.
                FamilyService service = getFamilyService();
                if (service != null) {
                    service.deleteMarkDay(day.getFamilyId(), day.getId()
                    );
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = builder.create();
        // A touch outside the dialog closes it, just as Cancel does.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void loadMarkDays() {
        FamilyService service = getFamilyService();
        Common.FamilyInfo info = null;
        if (service != null) {
            // getFamily is called only when a session exists; in every other case info stays null.
            info = service.getFamily(familyId);
        }

        if (info != null) {
            showMarkDays(info);
        } else {
            // With no service or no info, a toast is shown and the list stays empty.
            ToastUtils.showToast(this, getString(R.string.load_fail_try_again));
        }
    }

    private void showMarkDays(Common.FamilyInfo info) {
        // info must be non-null because it is dereferenced directly. The list is fully replaced,
        // so deleted days disappear.
        this.markDays.clear();
        this.markDays.addAll(info.getMarkDayList());
        this.adapter.notifyDataSetChanged();
    }

    private FamilyService getFamilyService() {
        FamilySession currentSession = SessionManager.getInstance().getCurrentSession();
        return currentSession != null ? currentSession.getFamilyService() : null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        // There is no activity-stack check, so events are handled whenever this activity receives
        // them.
        super.onEvent(event);
        // dispatch family service events by their code
        switch (event.getCode()) {
            case -2147287028:
                handleDeleteResult((FamilyNoticeEvent) event);
                break;
            case -2147287027:
                handleMarkDayResult((FamilyErrorEvent) event);
                break;
            default:
                break;
        }
    }

    private void handleDeleteResult(FamilyNoticeEvent event) {
        // Only a success replaces the list with the event's family info; an error leaves the list
        // as it was.
        if (!event.hasCause()) {
            showMarkDays(event.getFamilyInfo());
        }
    }

    private void handleMarkDayResult(FamilyErrorEvent event) {
        // Same rule as handleDeleteResult: success reloads the list from the event's info, and
        // errors are ignored.
        if (!event.hasCause()) {
            showMarkDays(event.getFamilyInfo());
        }
    }
}
