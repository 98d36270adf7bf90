/*
 * Shows a list of ShareItem entries in a recycler view with a single row type: each row is
 * inflated from the share item layout and bound by a ShareItemHolder.
 */
package im.yixin.family.ui.third.share.item;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.third.share2.ShareItem;

import java.util.List;

public class ShareItemAdapter extends BaseRecyclerAdapter<ShareItem> {

    public ShareItemAdapter(List<ShareItem> list) {
        super(list, new ItemDelegate() {
            @Override
            public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
                View v = inflateItemView(parent,viewType);
                return new ShareItemHolder(parent, v);
            }

            @Override
            public int getItemType(Object item, int position) {
                // Every position reports type 0, and getLayoutId returns the same layout for any
                // type, so all rows look alike.
                return 0;
            }

            @Override
            public int getLayoutId(int type) {
                return R.layout.share_item_layout;
            }
        });
    }
}
