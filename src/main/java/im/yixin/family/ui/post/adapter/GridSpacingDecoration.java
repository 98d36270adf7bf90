/*
 * Adds spacing between cells of a grid RecyclerView. Each item gets a right offset unless it is in
 * the last column or is the final item, and a bottom offset unless it is in the last row; left and
 * top edges get none. The row count is recomputed whenever the child at index 0 is measured, and
 * other children reuse that value. Both constructors disable drawing, so onDraw returns before
 * touching the divider drawables.
 */
package im.yixin.family.ui.post.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 本类适用于使用RecyclerView加GridLayoutManager来实现网格间隔的情形
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int rowCount;
    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;

    // for draw divider
    private Drawable rightDivider;
    private Drawable bottomDivider;
    private boolean drawingDisabled = false;

    private final Rect bounds = new Rect();

    public GridSpacingDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        drawingDisabled = true;
    }

    public GridSpacingDecoration(int spanCount, int spacing) {
        this(spanCount, spacing, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int offsetBottom = 0;
        int offsetRight = 0;

        if (parent.indexOfChild(view) == 0) {
            // count row
            int count = state.getItemCount();
            // Ceiling division: 10 items over 4 spans gives 2 + 1 = 3 rows.
            rowCount = count / spanCount + (count % spanCount == 0 ? 0 : 1);
        }

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int row = position / spanCount;
        int col = position % spanCount;
        // With 10 items and 4 spans, position 5 (row 1, col 1) gets right and bottom offsets,
        // position 8 (last row, col 0) gets only a right one, and position 9 gets none because it
        // is the final item.
        if (row < rowCount - 1) {
            // not in last row
            offsetBottom = verticalSpacing;
            if (col < spanCount - 1) {
                offsetRight = horizontalSpacing;
            }
        } else if (col < spanCount - 1 && position != state.getItemCount() - 1) {
            // not last view
            offsetRight = horizontalSpacing;
        }
        outRect.set(0, 0, offsetRight, offsetBottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawingDisabled) {
            return;
        }

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);

            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);

            rightDivider.setBounds(bounds.right - horizontalSpacing, bounds.top, bounds.right, bounds.bottom);
            rightDivider.draw(c);

            // The bottom strip stops where the right strip begins, so the two do not overlap at
            // the corner.
            bottomDivider.setBounds(bounds.left, bounds.bottom - verticalSpacing, bounds.right - horizontalSpacing, bounds.bottom);
            bottomDivider.draw(c);
        }
    }
}
