/*
 * Holds one share row's icon and name views and fills them from a ShareItem.
 */
package im.yixin.family.ui.third.share.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.third.share2.ShareItem;

public class ShareItemHolder extends ItemViewHolder<ShareItem> {

    private ImageView icon;
    private TextView name;

    public ShareItemHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        // bindData uses icon and name directly, so initView must have run on this holder before
        // any bindData call, or those fields are null.
        icon = (ImageView) itemView.findViewById(R.id.platform_icon);
        name = (TextView) itemView.findViewById(R.id.platform_name);
    }

    @Override
    public void bindData(ShareItem data) {
        // getIcon is used as a drawable resource id, not as a bitmap or URL.
        icon.setImageResource(data.getIcon());
        name.setText(data.getName());
    }
}
