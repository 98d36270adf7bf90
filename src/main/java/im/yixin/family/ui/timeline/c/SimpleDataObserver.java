/*
 * Funnels every range event (insert, remove, move and both forms of change) into onChanged(),
 * discarding positions and counts. A subclass then only needs to override onChanged to react to
 * any adapter data change.
 */
package im.yixin.family.ui.timeline.c;

import android.support.v7.widget.RecyclerView;

public abstract class SimpleDataObserver extends RecyclerView.AdapterDataObserver {

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }
}
