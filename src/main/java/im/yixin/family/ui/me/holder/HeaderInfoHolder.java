/*
 * Binds the avatar row of the personal-info edit list: label text, divider visibility, and a photo
 * loaded from the item's subtitle URL through GlideImageLoader.
 */
package im.yixin.family.ui.me.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.media.GlideImageLoader;

/**
 * Desc: 个人信息编辑页-头像项
 */
public class HeaderInfoHolder extends ItemViewHolder<CommonItem> {

    private ImageView headPhoto;
    private TextView displayName;
    private View divider;

    public HeaderInfoHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        headPhoto = (ImageView) itemView.findViewById(R.id.head_photo);
        displayName = (TextView) itemView.findViewById(R.id.display_name);
        divider = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(CommonItem data) {
        // An empty label skips setText, so the view keeps the text it already had.
        if (!TextUtils.isEmpty(data.label)) {
            displayName.setText(data.label);
        }
        divider.setVisibility(data.checked ? View.VISIBLE : View.GONE);
        // In this row, subtitle is the photo URL; SelfInfoEditActivity sets it when it builds the
        // list and again after an avatar edit.
        GlideImageLoader.loadDefaultAvatar(headPhoto, data.subtitle);
    }

}
