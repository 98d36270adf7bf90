/*
 * Draws one dot per page of the attached ViewPager. The page count is read from the adapter on
 * every draw, and a page-change listener records the selected page and redraws. setViewPager moves
 * that listener from any earlier pager to the new one.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.util.display.DensityUtil;

/**
 * A row of dots, one per page of a ViewPager, centred in the view; the current page's dot is
 * filled.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = DensityUtil.dp(4);
    private final int span = DensityUtil.dp(8);

    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the pager's page changes from now on. The pager must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        if (count == 0) {
            return;
        }
        int step = radius * 2 + span;
        // Neighbouring centres are step apart, so the first and last centres lie step * (count -
        // 1) apart. E.g. with radius 4 and span 8, step is 16, and three dots in a 100 px wide
        // view start at (100 - 32) / 2 = 34.
        int startX = (getWidth() - step * (count - 1)) / 2;
        int centerY = getHeight() / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(startX + i * step, centerY, radius, paint);
        }
    }
}
