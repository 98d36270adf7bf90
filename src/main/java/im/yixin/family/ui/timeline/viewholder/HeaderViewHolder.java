/*
 * Binds the timeline's top header: a family cover, a tap area that opens the family's info page, a
 * member count label and an invite button. The cover is drawn twice, by an image view in the row
 * and by one found in the list's parent view, and bind gives both the same picture. HeaderData
 * holds the family data with the list scroll offset and pull distance. Once bind registers the
 * holder on it, pull events and notifyHolder calls run updateCoverScroll, which shows either the
 * in-row cover or a scaled, shifted outer one.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.ptr.SuperSwipeRefreshLayout;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.glide.GlideLoaders;
import im.yixin.stat.StatTracker;

public class HeaderViewHolder extends BaseViewHolder<HeaderViewHolder.HeaderData> {

    /**
     * Row data that is also the refresh layout's pull listener, so one object feeds bind and also
     * drives the cover animation.
     */
    public static class HeaderData implements SuperSwipeRefreshLayout.PullDownListener {
        private Common.FamilyInfo familyInfo;
        private int memberCount;
        private HeaderViewHolder holder;
        private int scrollOffset;
        private int pullOffset;

        public void setFamilyInfo(Common.FamilyInfo info) {
            this.familyInfo = info;
        }

        public void setMemberCount(int count) {
            this.memberCount = count;
        }

        public void setHolder(HeaderViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Only stores the offset; the cover follows on the next notifyHolder call or pull event.
         */
        public void setScrollOffset(int offset) {
            this.scrollOffset = offset;
        }

        public void notifyHolder() {
            if (holder != null) {
                holder.updateCoverScroll(this);
            }
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onPullReleased(boolean triggered, boolean refreshing) {
            // Releasing resets the pull distance to 0 and redraws, which returns the cover to its
            // scroll-only position.
            onPullDistance(0);
        }

        @Override
        public void onPullDistance(int offset) {
            pullOffset = offset;
            notifyHolder();
        }

        @Override
        public void onPullEnable(boolean enable) {

        }
    }

    private HeaderData data;

    private ImageView coverBackground;
    private ImageView coverForeground;

    private Drawable defaultCover;

    private TextView memberCountView;
    private View inviteView;

    public HeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_header, HeaderData.class);
        // Requires parent to already sit inside a view holding timeline_ptr_cover_background,
        // since that cover lives outside the row.
        View cover = (View) parent.getParent();
        coverForeground = (ImageView) itemView.findViewById(R.id.timeline_ptr_cover_foreground);
        coverBackground = (ImageView) cover.findViewById(R.id.timeline_ptr_cover_background);

        // 把封面的缩放模式设置为 CENTER_CROP
        coverForeground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

        View ha = itemView.findViewById(R.id.timeline_hitarea);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ha.getLayoutParams();

        // 点击热区的顶边距为工具栏高度加 5dp
        mlp.topMargin = YXFCompactToolbar.getActionBarHeight(parent.getContext()) + DensityUtil.dpToPx(5.0f);
        ha.setLayoutParams(mlp);

        ha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null || data.familyInfo == null) {
                    return;
                }
                StatTracker.trackEvent("ClickCoverPic", "Timeline");
                // The third argument is true only when the family's creator equals the current
                // session's account id.
                String creator = data.familyInfo.getCreator();
                FamilySession ses = SessionManager.getInstance().getCurrentSession();

                ActivityNavigator.openFamilyInfo(v.getContext(), data.familyInfo.getId(), creator.equals(ses.getAccountId()),
                        data.familyInfo.getName());
            }
        });

        memberCountView = (TextView) itemView.findViewById(R.id.timeline_member_num);

        // 设置邀请家人响应
        inviteView = itemView.findViewById(R.id.timeline_invite);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null || data.familyInfo == null) {
                    return;
                }
                StatTracker.trackEvent("HomepageInvite", "Timeline");
                ActivityNavigator.openAddFamilyMember(v.getContext(), data.familyInfo.getId());
            }
        });
    }

    @Override
    public void bind(HeaderData data) {
        this.data = data;
        Common.FamilyInfo familyInfo = data.familyInfo;
        // Without family info both covers keep their previous image, and only the member label is
        // refreshed.
        if (familyInfo != null) {
            String cover = familyInfo.getIcon();
            if (!TextUtils.isEmpty(cover)) {
                GlideImageLoader.loadImageWithFade(coverForeground, cover,
                        GlideLoaders.LoaderType.ScreenWidth, R.drawable.placeholder_normal_impl, true);
                GlideImageLoader.loadImageWithFade(coverBackground, cover,
                        GlideLoaders.LoaderType.ScreenWidth, R.drawable.placeholder_normal_impl, false);
            } else {
                // An empty icon falls back to the cached default cover, one Drawable shared by
                // both views.
                coverForeground.setImageDrawable(getDefaultCover());
                coverBackground.setImageDrawable(getDefaultCover());
            }
        }
        memberCountView.setText(memberCountView.getContext().getString(R.string.timeline_member, data.memberCount));
        // Counts of 0 or below hide the label.
        memberCountView.setVisibility(data.memberCount <= 0 ? View.GONE : View.VISIBLE);

        // 下拉时由数据回调本 holder 更新封面
        data.setHolder(this);
    }

    /**
     * 更新封面的位置和缩放
     */
    private void updateCoverScroll(HeaderData data) {

        int backgroundWidth = coverBackground.getMeasuredWidth();
        int backgroundHeight = coverBackground.getMeasuredHeight();

        // Before layout the measured size is 0, which would make the scale infinite, so the update
        // waits for a later call.
        if (backgroundWidth == 0 || backgroundHeight == 0) {
            return;
        }

        // The outer cover takes over once the pull distance is at least the scroll offset; with
        // both at 0, as on first bind, it shows at scale 1.
        if (data.pullOffset < data.scrollOffset) {
            // 如果在滑动列表状态，则直接使用 foreground 作为封面
            // 设置前景可见，背景不可见
            coverForeground.setVisibility(View.VISIBLE);
            coverBackground.setVisibility(View.INVISIBLE);
        } else {
            // 如果在拖拽下拉刷新，则使用背景的缩放
            // 设置前景不可见，背景可见
            coverForeground.setVisibility(View.INVISIBLE);
            coverBackground.setVisibility(View.VISIBLE);

            int diff = data.pullOffset - data.scrollOffset;
            // The scale grows with the extra pull relative to the cover height, and the centred
            // pivot plus half the difference added to Y keeps the top edge at scrollOffset. For
            // height 300, scrollOffset 0 and pullOffset 60, diff is 60, scale is 1.2 and Y is 30.
            // The image spreads 30px above and below its centre, so the top stays at 0 and the
            // bottom extends by the 60px pulled.
            float scale = 1f + diff * 1f / backgroundHeight;

            coverBackground.setPivotX(backgroundWidth >> 1);
            coverBackground.setPivotY(backgroundHeight >> 1);

            coverBackground.setY((diff >> 1) + data.scrollOffset);
            coverBackground.setScaleX(scale);
            coverBackground.setScaleY(scale);

            coverBackground.invalidate();
        }
    }

    public Drawable getDefaultCover() {
        if (defaultCover == null) {
            defaultCover = ContextCompat.getDrawable(itemView.getContext(), R.drawable.default_family_bg);
        }
        return defaultCover;
    }
}
