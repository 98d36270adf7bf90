/*
 * Stand-in for the overscroll-decor library: the decorator as its listeners see it.
 */
package me.everything.android.ui.overscroll;

/**
 * An over-scroll effect attached to a view.
 */
public interface IOverScrollDecor {
}
