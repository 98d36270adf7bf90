/*
 * Turns raw touches on a RecyclerView into item callbacks. Each event offered for interception
 * goes to a gesture detector. Its single-tap-up and long-press callbacks find the child under the
 * touch point and pass that child's adapter position to onItemAction, which subclasses override.
 */
package im.yixin.family.ui.test;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public RecyclerItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dispatchTap(e, false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dispatchTap(e, true);
            }
        });
    }

    /**
     * Empty by default; subclasses override it to act on a tap (longPress false) or a long press
     * (longPress true).
     */
    protected void onItemAction(int position, boolean longPress) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;// 不拦截touch event
    }

    /**
     * A touch over a gap between children finds no view, and a child with no known adapter
     * position gives NO_POSITION; both drop the gesture without a callback.
     */
    private void dispatchTap(MotionEvent e, boolean longPress) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (null != view) {
            int position = recyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                onItemAction(position, longPress);
            }
        }
    }
}
