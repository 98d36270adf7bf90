/*
 * Centred horizontal row of an add-member button, the visible member avatars and a member-count
 * button inside a FrameLayout. Each layout pass lets FrameLayout place the children, then shifts
 * them sideways with translationX so the whole row is centred. The invite listener goes on the add
 * button and the member-info listener on the whole layout.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 家庭圈成员列表
 */
public class MemberListLayout extends FrameLayout {

    /**
     * Avatar width and gap between items in pixels; one slot of the row is their sum.
     */
    private static final int avatarSize = DensityUtil.dpToPx(30f);
    private static final int spacing = DensityUtil.dpToPx(10f);

    private AddMemberHolder addButton;
    private List<MemberHolder> memberViews;
    private MemberNumHolder numButton;


    public MemberListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemberListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        memberViews = new LinkedList<>();
        addButton = new AddMemberHolder(this);
        numButton = new MemberNumHolder(this);
    }

    public void setOnInviteClickListener(OnClickListener inviteClickListener) {
        addButton.view.setOnClickListener(inviteClickListener);
    }

    public void setOnMemberInfoListener(OnClickListener memberInfoListener) {
        setOnClickListener(memberInfoListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places every child first; the translations set afterwards are added on top
        // of those positions, so this order is needed.
        super.onLayout(changed, left, top, right, bottom);
        layoutItems();
    }

    // 加号按钮、可见成员和数量按钮水平居中排列
    private void layoutItems() {
        // Counts slots: the add button takes one only while its count is 0, then one per visible
        // member, then one for the count button below.
        int offset = addButton.isEmpty() ? 1 : 0;
        for (MemberHolder holder : memberViews) {
            if (holder.view.getVisibility() == VISIBLE) {
                offset++;
            }
        }

        int itemSpace = spacing + avatarSize;
        offset++;
        // Left edge that centres n slots, the row being n avatars plus n − 1 gaps, so (width −
        // n·itemSpace + spacing) / 2. E.g. width 300, avatar 30, spacing 10, n = 3: (300 − 120 +
        // 10) / 2 = 95, and the row spans 95 to 205.
        int marginLeft = (getMeasuredWidth() - (itemSpace * offset) + spacing) >> 1;
        addButton.view.setTranslationX(marginLeft);

        // Members start after the add button's slot when it is counted, so they never overlap it.
        offset = addButton.isEmpty() ? 1 : 0;
        for (MemberHolder holder : memberViews) {
            if (holder.view.getVisibility() == VISIBLE) {
                holder.view.setTranslationX(marginLeft + (itemSpace * offset));
                offset++;
            }
        }

        // The count button takes the slot right after the last visible member.
        numButton.view.setTranslationX(marginLeft + (itemSpace * offset));

    }

    // 加号按钮
    private static class AddMemberHolder {
        private View view;
        private int count;


        public AddMemberHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.timeline_widget_member_list_add, parent, false);
            parent.addView(view);
        }

        /**
         * While count is 0, layoutItems reserves a slot for this button.
         */
        public boolean isEmpty() {
            return count == 0;
        }
    }

    // 数量按钮
    private static class MemberNumHolder {
        private View view;
        private TextView numText;

        public MemberNumHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.timeline_widget_member_list_num, parent, false);
            numText = (TextView) view.findViewById(R.id.timeline_member_num);
            parent.addView(view);
        }
    }

    // 成员按钮
    private static class MemberHolder {
        private View view;
    }
}
