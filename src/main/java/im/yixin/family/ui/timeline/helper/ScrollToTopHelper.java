/*
 * Owns the LinearLayoutManager it creates and a pending flag. The flag is set whenever this class
 * issues a positional scroll and is cleared when the next layout completes. createLayoutManager
 * must be called first, because the other methods use that manager. A caller can pin the first
 * visible item in place or request a scroll to the top that runs later at a point the caller
 * chooses.
 */
package im.yixin.family.ui.timeline.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollToTopHelper {
    private LinearLayoutManager layoutManager;
    private boolean scrollPending, resetRequested;

    /**
     * A scroll issued here that has not been laid out yet is not overridden.
     */
    public void anchorFirstVisibleItem() {
        if (scrollPending) {
            return;
        }

        int index = layoutManager.findFirstVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            return;
        }

        View firstView = layoutManager.findViewByPosition(index);
        if (firstView == null) {
            return;
        }

        scrollPending = true;
        // Re-anchoring at the item's current top keeps it at the same screen offset through the
        // next layout. The offset is negative when the item is partly scrolled off.
        layoutManager.scrollToPositionWithOffset(index, firstView.getTop());
    }

    public void requestReset() {
        resetRequested = true;
    }

    /**
     * Does nothing unless requestReset was called. The callback runs after the scroll request, and
     * the request flag is cleared only after the callback returns.
     */
    public void performPendingReset(Runnable runOnReset) {
        if (!resetRequested) {
            return;
        }

        scrollToTop();
        if (runOnReset != null) {
            runOnReset.run();
        }
        resetRequested = false;
    }

    private void scrollToTop() {
        scrollPending = true;
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public LinearLayoutManager createLayoutManager(Context context) {
        // The pending flag is cleared after each completed layout, which lets the next anchor or
        // reset go through.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                scrollPending = false;
            }
        };
        return layoutManager;
    }
}
