/*
 * Stand-in for the overscroll-decor library: the over-scroll offset callback.
 */
package me.everything.android.ui.overscroll;

/**
 * Told of every change of the over-scroll offset.
 */
public interface IOverScrollUpdateListener {

    /**
     * state is 1 while dragging past the start, 2 while dragging past the end and 3 while bouncing
     * back; offset is positive at the start side and negative at the end side, 0 when at rest.
     */
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
