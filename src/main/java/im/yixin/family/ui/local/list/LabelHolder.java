/*
 * Section title row for the local list. It reuses the display_contact_name view id to show a
 * LabelItem's label and reports itself as not clickable.
 */
package im.yixin.family.ui.local.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.local.model.LabelItem;
import im.yixin.family.ui.local.model.ListItem;

public class LabelHolder extends ItemViewHolder<ListItem> {
    public TextView nameView;

    public LabelHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        nameView = (TextView) itemView.findViewById(R.id.display_contact_name);
    }

    @Override
    public void bindData(ListItem listItem) {
        // Only LabelItem instances set the text; for any other item the view keeps its current
        // text.
        if (listItem instanceof LabelItem) {
            LabelItem item = (LabelItem) listItem;
            nameView.setText(item.label);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
