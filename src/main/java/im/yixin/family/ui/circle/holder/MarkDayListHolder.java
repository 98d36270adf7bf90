/*
 * Renders a family's mark days inside one settings row by inflating a child view for each day into
 * a LinearLayout, not through a nested adapter. The bound CommonItem carries the family id in
 * subtitle and the list of days in data. At most 20 days are drawn, followed by a "more" entry
 * that opens the full list. Tapping a day opens the editor for it, and a long press asks whether
 * to delete it. The add button opens the editor for a new day.
 */
package im.yixin.family.ui.circle.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.circle.FamilyMarkDayActivity;
import im.yixin.family.ui.circle.FamilyMarkDayListActivity;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.stat.StatTracker;
import im.yixin.util.DateFormatter;

import java.util.List;

/**
 * 纪念日集合
 */
public class MarkDayListHolder extends ItemViewHolder<CommonItem> {

    private TextView addMarkDayButton;
    private LinearLayout daysLayout;

    public MarkDayListHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        addMarkDayButton = (TextView) itemView.findViewById(R.id.add_mark_day);
        daysLayout = (LinearLayout) itemView.findViewById(R.id.remember_day_list);
    }

    @Override
    public void bindData(CommonItem data) {
        // The item's subtitle is reused here as the family id.
        final String familyId = data.subtitle;
        // When data is not a List, the day views from an earlier bind are kept as they were and
        // only the add button is rebound.
        if (data.data instanceof List) {
            boolean first = false;
            List<Common.FamilyMarkDay> markDays = (List<Common.FamilyMarkDay>) data.data;
            int size = markDays == null ? 0 : markDays.size();

            // Clears the rows from an earlier bind, since this holder may be rebound to new data.
            daysLayout.removeAllViews();
            // Caps the drawn rows at 20. With 25 days, 20 rows are added and then the "more" view.
            int loopSize = Math.min(size, 20);
            for (int i = 0; i < loopSize; i++) {
                // first is false only when i is 0, so the first row has no divider and each later
                // row shows one.
                View dayView = createDayView(markDays.get(i), first);
                daysLayout.addView(dayView);
                if (!first) {
                    first = true;
                }
            }

            // The "more" entry appears only above 20 days. Exactly 20 days shows all of them with
            // no "more" entry.
            if (size > 20) {
                View moreView = createMoreView(familyId);
                daysLayout.addView(moreView);
            }
        }

        // The listener is set again on each bind so it captures the current familyId.
        addMarkDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyMarkDayActivity.start(context, familyId);
                StatTracker.track("ManageAddDay", "Home");
            }
        });
    }

    private View createMoreView(final String familyId) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_holder_mark_day_more, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyMarkDayListActivity.start(context, familyId);
            }
        });
        return view;
    }

    /**
     * Returns false. Clicks are handled by the listeners set on the child views and the add
     * button.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * showLineView controls the divider; bindData passes false only for the first day.
     */
    private View createDayView(final Common.FamilyMarkDay markDay, boolean showLineView) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_holder_mark_day_arrow, null);
        TextView nameView = (TextView) view.findViewById(R.id.display_name);
        TextView descView = (TextView) view.findViewById(R.id.desc);
        View dividerView = view.findViewById(R.id.divider_line);

        dividerView.setVisibility(showLineView ? View.VISIBLE : View.GONE);

        nameView.setText(markDay.getName());
        long markTime = markDay.getMarkTime();
        descView.setText(markTime == 0 ? context.getString(R.string.click_to_edit) : DateFormatter.format(markTime));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.track("ManageChangeDay", "Home");
                // Passes the day's own family id, id, name and time so the editor opens prefilled.
                // The add button passes only the family id.
                FamilyMarkDayActivity.start(context, markDay.getFamilyId(), markDay.getId(), markDay.getName(), markDay.getMarkTime());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(markDay);
                return true;
            }
        });
        return view;
    }

    /**
     * Deleting waits for confirmation; cancel or a tap outside dismisses the dialog without
     * sending a request.
     */
    private void showDeleteDialog(final Common.FamilyMarkDay markDay) {
        AlertDialog.Builder builder = DialogMaker.createBuilder(context);
        builder.setTitle(R.string.delete_mark_day);
        builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatTracker.track("ManageDeleteDay", "Home");
                // Sends the delete by family id and day id. The row stays on screen until the
                // holder is bound again with new data.
                SessionManager.getInstance().getCurrentSession().getFamilyService().deleteMarkDay(markDay.getFamilyId(), markDay.getId());
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
