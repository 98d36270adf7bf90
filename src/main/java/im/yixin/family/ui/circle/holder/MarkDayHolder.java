/*
 * Binds one family mark day to a row: its name, its date formatted by DateFormatter or a
 * click-to-edit prompt when no time is set, and a divider that is hidden on the first item.
 */
package im.yixin.family.ui.circle.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.util.DateFormatter;

public class MarkDayHolder extends ItemViewHolder<Common.FamilyMarkDay> {

    private TextView nameView;
    private TextView descView;
    private View dividerView;

    public MarkDayHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        nameView = (TextView) itemView.findViewById(R.id.display_name);
        descView = (TextView) itemView.findViewById(R.id.desc);
        dividerView = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(Common.FamilyMarkDay data) {
        nameView.setText(data.getName());
        long markTime = data.getMarkTime();
        // A markTime of 0 is treated as unset, so the prompt is shown instead of formatting 0 as a
        // date.
        descView.setText(markTime == 0 ? context.getString(R.string.click_to_edit) : DateFormatter.format(markTime));
        dividerView.setVisibility(isFirstItem() ? View.GONE : View.VISIBLE);
    }
}
