/*
 * Binds a CommonItem to a text row, showing label as the name and subtitle as the description,
 * with a divider controlled by the item's checked flag; isClickable reports true.
 */
package im.yixin.family.ui.circle.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

public class TextItemHolder extends ItemViewHolder<CommonItem> {

    private TextView nameView;
    private TextView descView;
    private View dividerView;

    public TextItemHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        nameView = (TextView) itemView.findViewById(R.id.display_name);
        descView = (TextView) itemView.findViewById(R.id.desc);
        dividerView = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(CommonItem item) {
        // An empty title or subtitle clears the view's current text.
        if (!TextUtils.isEmpty(item.label)) {
            nameView.setText(item.label);
        } else {
            nameView.setText(null);
        }
        if (!TextUtils.isEmpty(item.subtitle)) {
            descView.setText(item.subtitle);
        } else {
            descView.setText(null);
        }
        // checked controls the divider here, not a selection state. True shows the divider; false
        // sets it to GONE, so it takes no space.
        dividerView.setVisibility(item.checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
