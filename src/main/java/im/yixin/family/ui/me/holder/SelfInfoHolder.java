/*
 * Fills the profile summary row on the settings page from a Common.UserInfo stored in the item's
 * data field: avatar, nickname with a gender icon, and birthday. Tapping the avatar opens the
 * photo page. When the birthday is 0, the text becomes an edit prompt that opens the birthday
 * editor, and the listener from SettingAdapter is given the birthday view. Otherwise the formatted
 * date is shown, with no background and no click action.
 */
package im.yixin.family.ui.me.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.util.DateFormatter;
import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.activity.AvatarFamilyPhotoActivity;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.me.BirthdaySettingActivity;
import im.yixin.family.ui.me.adapter.SettingAdapter.OnBirthdayHintListener;
import im.yixin.media.GlideImageLoader;

/**
 * Desc: 个人中心-个人信息项
 */
public class SelfInfoHolder extends ItemViewHolder<CommonItem> {

    private ImageView headView;
    private TextView nameGender;
    private TextView birthday;

    /**
     * May be null; bindData checks it before calling.
     */
    private OnBirthdayHintListener listener;

    public SelfInfoHolder(ViewGroup parent, View itemView, OnBirthdayHintListener listener) {
        super(parent, itemView);
        this.listener = listener;
    }

    @Override
    public void initView() {
        headView = (ImageView) itemView.findViewById(R.id.self_info_head_view);
        nameGender = (TextView) itemView.findViewById(R.id.self_name_gender);
        birthday = (TextView) itemView.findViewById(R.id.birthday);
    }

    @Override
    public void bindData(CommonItem data) {
        // An item whose data is not a UserInfo leaves the row as it was.
        if (data.data instanceof Common.UserInfo) {
            final Common.UserInfo info = (Common.UserInfo) data.data;
            GlideImageLoader.loadDefaultAvatar(headView, info.getPhoto());
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvatarFamilyPhotoActivity.launch(context, info.getPhoto(), "个人中心进入");
                }
            });
            nameGender.setText(info.getNickname());
            // getGenderIcon returns 0 for an unrecognised sex value, which sets no drawable on the
            // right side.
            nameGender.setCompoundDrawablesWithIntrinsicBounds(0, 0, getGenderIcon(info), 0);
            if (info.getBirthday() == 0L) {
                birthday.setText(context.getString(R.string.edit_birth_day));
                birthday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor with 0 as the starting birthday, matching the unset
                        // case.
                        BirthdaySettingActivity.start(context, 0L);
                    }
                });
                if (listener != null) {
                    listener.onShow(birthday);
                }
            } else {
                // Clearing the background and the listener undoes the prompt state that a recycled
                // view may still carry from an unset-birthday bind.
                birthday.setBackgroundResource(0);
                birthday.setOnClickListener(null);
                birthday.setText(DateFormatter.formatDate(info.getBirthday()));
            }
        }
    }

    /**
     * Returns the drawable id for the right side of the name, or 0 when info is null or the sex
     * value is neither 1 nor 2.
     */
    private int getGenderIcon(Common.UserInfo info) {
        if (info != null) {
            int sex = info.getSexValue();
            // sex value 2 = female, 1 = male
            if (sex == 2) {
                return R.drawable.icon_female;
            } else if (sex == 1) {
                return R.drawable.icon_male;
            }
        }
        return 0;
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
