/*
 * Draws thin white lines along the bottom and right edges of each grid child in a RecyclerView,
 * and skips children as wide as the screen. The lines are painted in onDrawOver, after the
 * children. No item offsets are reserved, so the lines cover the outermost pixels of each cell.
 */
package im.yixin.media.imagepicker.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.yixin.app.AppDelegate;
import im.yixin.util.display.DensityUtil;
import im.yixin.media.R;

/**
 * 网格布局分隔线
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();
    private int dividerSize;

    public GridDividerDecoration() {
        paint.setColor(AppDelegate.getAppContext().getResources().getColor(R.color.color_ffffffff));
        // One dp converted to pixels; both lines have this thickness.
        dividerSize = DensityUtil.dpToPx(1f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        final int count = parent.getChildCount();

        for (int viewIndex = 0; viewIndex < count; viewIndex++) {
            // A child whose width equals the screen width counts as a section header and gets no
            // lines.
            View childView = parent.getChildAt(viewIndex);
            //section header不绘制
            if (childView.getWidth() == DensityUtil.getScreenWidth(parent.getContext())) {
                continue;
            }

            int left = childView.getLeft();
            int right = childView.getRight();
            int top = childView.getTop();
            int bottom = childView.getBottom();

            // Example: a child at left 0, top 0, right 120, bottom 120 with dividerSize 3 gets a
            // bottom strip from 0,117 to 120,120 and a right strip from 117,0 to 120,120.
            canvas.drawRect(left, bottom - dividerSize, right, bottom, paint);
            canvas.drawRect(right - dividerSize, top, right, bottom, paint);
        }
    }
}
