/*
 * Waits for a list's height to stop changing, then scrolls a chosen position so it sits at an
 * offset of the list height minus the anchor's height. Polling runs on a Handler at 16, 32, 64 and
 * 96 ms steps, and any change in height starts the steps again. The scroll happens only if the
 * settled height differs from the height at scheduling time. The Handler is created in the
 * constructor, so the adjuster must be built on a thread with a Looper.
 */
package im.yixin.family.ui.timeline.helper;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class ScrollAdjuster implements Runnable {
    private static final int[] RETRY_DELAYS = new int[]{16, 32, 64, 96};
    private LinearLayoutManager layoutManager;
    private Handler handler;

    private int targetPosition;
    private int anchorHeight;
    private int retryIndex;
    private int lastHeight;
    private int initialHeight;

    public ScrollAdjuster(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        handler = new Handler();
    }

    public void scheduleScrollAdjust(View anchor, int position) {
        anchorHeight = anchor.getHeight();
        targetPosition = position;
        retryIndex = 0;
        lastHeight = 0;
        initialHeight = layoutManager.getHeight();
        // Cancels any earlier schedule, so only one polling chain runs at a time.
        handler.removeCallbacks(this);
        handler.postDelayed(this, RETRY_DELAYS[retryIndex]);
    }

    @Override
    public void run() {
        handler.removeCallbacks(this);
        checkLayoutSettled();
    }

    private void checkLayoutSettled() {
        int currentHeight = layoutManager.getHeight();
        // lastHeight starts at 0, so the first check always counts as a change. With a steady
        // height the checks run at 16, 32, 64, 128 and 224 ms, and the fifth one ends polling.
        if (lastHeight == currentHeight) {
            retryIndex++;
        } else {
            lastHeight = currentHeight;
            retryIndex = 0;
        }

        if (retryIndex >= RETRY_DELAYS.length) {
            // If the height settled back at its starting value, nothing is scrolled.
            if (initialHeight != lastHeight) {
                // Height settled and changed - align the target item's bottom with the list bottom
                int toScrollY = layoutManager.getHeight() - anchorHeight;
                layoutManager.scrollToPositionWithOffset(targetPosition, toScrollY);
            }
        } else {
            handler.postDelayed(this, RETRY_DELAYS[retryIndex]);
        }
    }


}
