/*
 * Builds a horizontal row of equal-weight tabs, one per adapter page; each tab is a FrameLayout
 * whose first child is the title and whose second is the hidden badge. A page-change listener
 * stores the scroll position and fraction for dispatchDraw, which slides the underline between
 * tabs, and marks the selected tab when a page is selected. Tapping a tab calls setCurrentItem on
 * the pager, so selection comes back through that listener. setViewPager must run after the
 * adapter is set, and it rebuilds every tab.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.util.display.DensityUtil;

/**
 * One tab per page of a ViewPager, titled with the adapter's page titles, in equal widths. A line
 * under the tabs follows the pager's scrolling; tapping a tab selects its page. Each tab can carry
 * a badge: a dot, or a count.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight = DensityUtil.dp(2);

    private ViewPager pager;
    private int position;
    private float positionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            PagerSlidingTabStrip.this.position = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_indicator));
    }

    /**
     * Builds the tabs from the pager's adapter, which must already be set.
     */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        // Old tabs are dropped so a second call does not add to the tabs of the first pager.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // position is set here as well, because the underline is drawn from it and onPageScrolled
        // may not have fired yet.
        position = pager.getCurrentItem();
        updateSelection(position);
    }

    private void addTab(final int index, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured per tab, so each tab selects its own page; when the page
                // changes, onPageSelected updates the tab states.
                pager.setCurrentItem(index);
            }
        });

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text));
        tab.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView badgeView = new TextView(getContext());
        badgeView.setBackgroundResource(R.drawable.tab_badge_background);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        badgeView.setVisibility(GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        badgeParams.topMargin = DensityUtil.dp(6);
        badgeParams.rightMargin = DensityUtil.dp(12);
        tab.addView(badgeView, badgeParams);

        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
        invalidate();
    }

    /**
     * Shows a dot on the tab when dot is set, else its count when above 0, else nothing.
     */
    public void setTabBadge(int index, boolean dot, int count) {
        // Relies on addTab's child order, with the badge at index 1; index must be within the tab
        // count.
        TextView badgeView = (TextView) ((FrameLayout) getChildAt(index)).getChildAt(1);
        if (dot) {
            // A dot is an empty badge at least 8 dp square with no padding, so its background
            // alone draws it.
            int size = DensityUtil.dp(8);
            badgeView.setText(null);
            badgeView.setMinWidth(size);
            badgeView.setMinHeight(size);
            badgeView.setPadding(0, 0, 0, 0);
            badgeView.setVisibility(VISIBLE);
        } else if (count > 0) {
            // A count badge is at least 16 dp and padded sideways, so longer counts make it wider
            // than 16 dp.
            int size = DensityUtil.dp(16);
            badgeView.setText(String.valueOf(count));
            badgeView.setMinWidth(size);
            badgeView.setMinHeight(size);
            badgeView.setPadding(DensityUtil.dp(4), 0, DensityUtil.dp(4), 0);
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No underline is drawn when position has no tab to match, such as before any tab exists.
        if (getChildCount() == 0 || position >= getChildCount()) {
            return;
        }
        View current = getChildAt(position);
        float left = current.getLeft();
        float right = current.getRight();
        // Between pages, both edges move linearly from the current tab toward the next; e.g. with
        // tab 0 at 0–100 and tab 1 at 100–200, an offset of 0.25 draws from 25 to 125.
        if (positionOffset > 0f && position < getChildCount() - 1) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        // Drawn after the children, so it lies on top of the tabs along their bottom
        // indicatorHeight pixels.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
