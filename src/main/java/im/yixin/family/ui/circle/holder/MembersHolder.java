/*
 * Shows a family's members as a grid inside a settings row. bindData wraps the member list in
 * MemberSelection entries, with an add-member entry first, and hands them to MembersAdapter along
 * with the family id taken from the item's subtitle. The adapter draws two kinds of cell: an add
 * button, or an avatar with a name and an inviting badge. Names and avatars come from the current
 * session's user service. Tapping your own avatar opens the self center. Tapping another member
 * offers removal, or re-invite and cancel-invite for a member of type 2. Removal and cancel-invite
 * ask for confirmation before calling FamilyService.deleteMember.
 */
package im.yixin.family.ui.circle.holder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.circle.AddFamilyMemberActivity;
import im.yixin.family.ui.circle.model.MemberSelection;
import im.yixin.family.ui.circle.share.InviteShareHelper;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.common.widget.MyGridView;
import im.yixin.family.ui.me.SelfCenterActivity;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;
import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成员列表
 */
public class MembersHolder extends ItemViewHolder<CommonItem> {

    private MyGridView membersGrid;

    public MembersHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void initView() {
        membersGrid = (MyGridView) itemView.findViewById(R.id.family_members);
    }

    @Override
    public void bindData(CommonItem data) {
        if (data.data instanceof List) {
            List<Common.FamilyMember> members = (List<Common.FamilyMember>) data.data;

            List<MemberSelection> selections = new ArrayList<>();
            // 第一项为“添加成员”
            selections.add(new MemberSelection(1));
            // A null member list still produces a grid holding just the add cell.
            if (members != null) {
                for (Common.FamilyMember member : members) {
                    selections.add(new MemberSelection(member));
                }
            }

            String familyId = null;
            try {
                familyId = data.subtitle;
            } catch (Exception e) {
                Logger.d("Members", "family id error");
            }
            membersGrid.setForbidScroll(true);
            // A new adapter is created on every bind, so a rebound holder shows the new members
            // and family id at once.
            membersGrid.setAdapter(new MembersAdapter(itemView.getContext(), selections, familyId));
        }
    }

    /**
     * A static nested class keeps no reference to the holder. It stores its own context and family
     * id for its click handlers.
     */
    private static final class MembersAdapter extends BaseAdapter {

        /**
         * Indexed by grid position; index 0 is always the add-member entry.
         */
        final List<MemberSelection> members;
        private Context context;
        private String familyId;

        public MembersAdapter(Context context, List<MemberSelection> members, String familyId) {
            this.context = context;
            this.members = members;
            this.familyId = familyId;
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public MemberSelection getMember(int position) {
            // Returns null only when the list is null. getCount is 0 in that case, so the grid
            // never asks for a position.
            return members != null ? members.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView is only reused for cells of the same view type, so an add cell never
            // receives a member layout. This depends on getItemViewType below.
            MemberSelection item = members.get(position);
            if (item.position == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_family_info_add_member, null);
                }
                // The listener is set on every call because a reused view still carries the
                // listener from the position it last showed.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddFamilyMemberActivity.openFromManage(context, familyId);
                    }
                });
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_family_info_members_item, null);
                }

                final ImageView headPhotoView = (ImageView) convertView.findViewById(R.id.head_photo);
                ImageView headStateView = (ImageView) convertView.findViewById(R.id.head_photo_state);
                TextView nameView = (TextView) convertView.findViewById(R.id.member_name);

                final Common.FamilyMember member = item.member;
                // The avatar, badge and name are looked up again on every getView call, not
                // cached.
                loadHead(headPhotoView, member.getUid());
                showInvitingBadge(headStateView, member);
                nameView.setText(getDisplayName(member));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMemberActions(member, context);
                        trackHeadClick(member);
                    }
                });
            }
            return convertView;
        }

        private void trackHeadClick(Common.FamilyMember member) {
            HashMap<String, String> extra = new HashMap<>();
            // Self is checked first, so your own avatar is tracked as self even when its type is
            // 2.
            if (isSelf(member)) {
                extra.put("HeadType", "自己的头像");
            } else if (member.getType() == 2) {
                extra.put("HeadType", "邀请中的成员头像");
            } else {
                extra.put("HeadType", "普通家庭成员头像");
            }
            StatTracker.track("ManageClickHead", "Home", extra);
        }

        private void showInvitingBadge(ImageView stateView, Common.FamilyMember member) {
            //通过type状态来判断是否是邀请中的成员
            if (member == null || member.getType() == 0 || member.getType() == 1) {
                stateView.setVisibility(View.GONE);
            } else {
                stateView.setVisibility(View.VISIBLE);
                stateView.setImageResource(R.drawable.family_inviting_icon);
            }
        }

        /**
         * Tries, in order: the remark; the phone for type 2; the nickname from the full user info,
         * or its mobile when the nickname is empty; the brief's nickname; and finally the member's
         * phone. For example, a type 0 member with no remark whose user info has an empty nickname
         * and a mobile set shows that mobile.
         */
        private String getDisplayName(Common.FamilyMember member) {
            if (member == null) {
                return "";
            }
            String displayName = member.getRemark();
            if (!TextUtils.isEmpty(displayName)) {
                return displayName;
            }
            //邀请中的用户，直接显示手机号码
            if (member.getType() == 2) {
                return member.getPhone();
            }
            UserServiceClient service = getUserService();
            // A missing session or missing user info leaves displayName empty and falls through to
            // the brief lookup.
            Common.UserInfo userInfo = service == null ? null : service.getUserInfo(member.getUid());
            if (userInfo != null) {
                if (TextUtils.isEmpty(userInfo.getNickname())) {
                    displayName = userInfo.getMobile();
                } else {
                    displayName = userInfo.getNickname();
                }
            }
            if (TextUtils.isEmpty(displayName)) {
                Common.UserBrief userBrief = service == null ? null : service.getUserBrief(member.getUid());
                displayName = userBrief == null ? null : userBrief.getNickname();
            }
            return TextUtils.isEmpty(displayName) ? member.getPhone() : displayName;
        }

        private UserServiceClient getUserService() {
            FamilySession session = SessionManager.getInstance().getCurrentSession();
            return session == null ? null : session.getUserService();
        }

        private void showMemberActions(final Common.FamilyMember member, final Context context) {
            if (member == null) {
                return;
            }
            if (isSelf(member)) {//自己的头像：进入个人中心
                SelfCenterActivity.start(context);
            } else {
                AlertDialog.Builder builder = DialogMaker.createBuilder(context);
                builder.setTitle(context.getString(R.string.delete_family_member_title, getDisplayName(member)));
                if (member.getType() == 2) {
                    // Choice 0 re-invites the member; any other choice cancels the invite.
                    builder.setItems(new CharSequence[]{context.getString(R.string.invite_family_member_again), context.getString(R.string.cancel_invite_family_member)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {//邀请
                                        inviteMember(member);
                                    } else {
                                        deleteMember(member, context, true);
                                    }
                                }
                            });
                } else {
                    builder.setItems(new CharSequence[]{context.getString(R.string.delete_family_member)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMember(member, context, false);
                                }
                            });
                }
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

        private void inviteMember(Common.FamilyMember member) {
            // Sharing an invite needs an Activity; with any other Context nothing happens.
            if (context instanceof Activity) {
                InviteShareHelper.shareInviteSuccess((Activity) context, familyId, member.getPhone());
            }
        }

        private boolean isSelf(Common.FamilyMember member) {
            return member.getUid().equals(InviteShareHelper.getShareUid());
        }

        /**
         * The service is checked before the dialog, so an unavailable network shows a toast
         * instead of a confirmation. The delete statistic is tracked when the dialog opens, before
         * the user confirms or cancels.
         */
        private void deleteMember(final Common.FamilyMember member, final Context context, final boolean cancelInvite) {
            FamilyService service = getFamilyService();
            if (service == null) {
                ToastUtils.show(context, R.string.network_failed_unavailable);
                return;
            }
            StatTracker.track("ManageDeleteMember", "Home");

            AlertDialog.Builder builder = DialogMaker.createBuilder(context);
            builder.setTitle(cancelInvite ? R.string.cancel_invite_family_member_tips : R.string.delete_family_member_tips);
            builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The service is fetched again when the user confirms, rather than reusing the
                    // one checked above.
                    getFamilyService().deleteMember(member, cancelInvite ? 1 : 2);
                    if (cancelInvite) {
                        StatTracker.track("ManageCancelInvite", "Home");
                    }
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private FamilyService getFamilyService() {
            FamilySession session = SessionManager.getInstance().getCurrentSession();
            return session == null ? null : session.getFamilyService();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the MemberSelection's position field, and the add entry uses 1.
            // Since getViewTypeCount is 2, every value must be 0 or 1.
            return getMember(position).position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Takes the photo from the full user info first, then from the brief, and passes an empty
         * string when neither has one.
         */
        private void loadHead(ImageView headPhotoView, String uid) {
            String photo;
            UserServiceClient service = getUserService();
            Common.UserInfo userInfo = service == null ? null : service.getUserInfo(uid);
            photo = userInfo == null ? "" : userInfo.getPhoto();
            if (TextUtils.isEmpty(photo)) {
                Common.UserBrief userBrief = service == null ? null : service.getUserBrief(uid);
                photo = userBrief == null ? "" : userBrief.getPhoto();
            }
            GlideImageLoader.loadDefaultAvatar(headPhotoView, photo);
        }
    }
}
