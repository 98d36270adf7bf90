/*
 * Shows a popup tip at most once that points at the invite family member item in a timeline list.
 * It returns early if the activity or list is null, the preference store is missing, the guide is
 * already flagged as shown, the member count is outside 1 to 19, or the tagged item is not found
 * or not visible. Otherwise it posts a task to the list. The task builds the popup, queues it on
 * DialogQueue anchored to the item, and sets the shown flag. The popup field stops a second build
 * while a popup is pending.
 */
package im.yixin.family.ui.timeline.helper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.popup.PopupTip;

public class InviteGuideHelper {
    private PopupTip popup;

    public void showInviteGuide(final Activity activity, final RecyclerView recyclerView,
                                final String familyId, int memberCount) {
        // 未显示过提示且家庭人数小于20时,显示【邀请家庭成员】提示
        if (recyclerView == null || activity == null) {
            return;
        }

        final PreferenceDatabase preferenceDatabase = PreferenceDatabase.getCurrent();

        // Example: a count of 5 goes on, while 0 or 20 returns here.
        if (preferenceDatabase == null || preferenceDatabase.getTlStore().isFamilyInviteGuideShown()
                || memberCount <= 0 || memberCount >= 20) {
            return;
        }
        // The item is found by a tag equal to the text of the invite string resource, so the
        // adapter must tag that view with the same string.
        final View addMemberItem = recyclerView.findViewWithTag(
                activity.getString(R.string.invite_family_member));

        // 【邀请家庭成员】未显示 或 不显示
        if (addMemberItem == null || addMemberItem.getVisibility() != View.VISIBLE) {
            return;
        }
        // The popup is built and queued in a task posted to the list, not inside this call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Once a popup exists, later posted runs do nothing until a click clears the
                // field.
                if (popup == null) {
                    popup = PopupTip.builder(activity)
                            .setLayoutRes(R.layout.timeline_guide_popup_invite)
                            .setBackgroundRes(R.color.black_alpha_70)
                            .setArrowOffset(DensityUtil.dp2px(10f))
                            .setOffsetX(DensityUtil.dp2px(-31f))
                            .setOffsetY(DensityUtil.dp2px(-19f))
                            .setOnPopupClickListener(new PopupTip.OnPopupClickListener() {
                                @Override
                                public void onContentClick(View contentView) {
                                    popup = null;
                                    // With an empty family id the click only closes the tip and
                                    // opens nothing.
                                    if (!TextUtils.isEmpty(familyId)) {
                                        ActivityNavigator.openAddFamilyMember(contentView.getContext(),
                                                familyId);
                                    }
                                }

                                @Override
                                public void onCloseClick(View contentView) {
                                    popup = null;
                                }
                            })
                            .build();
                    DialogQueue.getInstance().enqueueViewDialog(popup, addMemberItem);
                    // The flag is stored as soon as the popup is queued, not when it is closed or
                    // clicked, so a later call returns at the preference check.
                    preferenceDatabase.getTlStore().setFamilyInviteGuideShown();
                }
            }
        });
    }
}
