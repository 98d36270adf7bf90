/*
 * A RecyclerView that swaps visibility with a separate empty view. It registers an observer on
 * each adapter it is given and unregisters it from the previous adapter. The state is recomputed
 * when an adapter is set, when the empty view is set, and on the observed notifications. With no
 * adapter or no empty view, visibility is left untouched.
 */
package im.yixin.family.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Full onChanged notifications and range insert or remove notifications update the empty
     * state.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            // Exactly one of the two views is shown: zero items hides the list, and any item hides
            // the empty view.
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter first stops a replaced adapter from still toggling
        // visibility.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        // Runs even for a null adapter, in which case updateEmptyState does nothing and the last
        // visibility stays.
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        // Passing null leaves both views' current visibility as it was.
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
