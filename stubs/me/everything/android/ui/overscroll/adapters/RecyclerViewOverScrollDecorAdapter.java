/*
 * Stand-in for the overscroll-decor library: tells whether a RecyclerView sits at either end.
 */
package me.everything.android.ui.overscroll.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lets the decorator over-scroll a vertical RecyclerView.
 */
public class RecyclerViewOverScrollDecorAdapter {

    private final RecyclerView recyclerView;

    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public View getView() {
        return recyclerView;
    }

    /**
     * True when the list cannot scroll further towards its start.
     */
    public boolean isInAbsoluteStart() {
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * True when the list cannot scroll further towards its end.
     */
    public boolean isInAbsoluteEnd() {
        return !recyclerView.canScrollVertically(1);
    }
}
