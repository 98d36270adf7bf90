/*
 * Draws a one-pixel horizontal line just below a RecyclerView child.
 */
package im.yixin.family.ui.timeline.c.a;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDrawer {

    public static void drawDivider(int left, int right, View child, Canvas c, Drawable divider) {
        //bounds为item的整个range,包括adapter设置的margin
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Inset by left on the left and by right on the right, and widened by the divider's
        // intrinsic width. For example, child 0..100, margins 8, left 16, right 16 and intrinsic
        // width 0 give a line from 8 to 92.
        final int dividerLeft = child.getLeft() - params.leftMargin + left;
        final int dividerRight = child.getRight() + params.rightMargin + divider.getIntrinsicWidth() - right;
        final int dividerTop = child.getBottom() + params.bottomMargin;
        final int dividerBottom = dividerTop + 1;
        divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
        divider.draw(c);
    }
}
