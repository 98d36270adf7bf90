/*
 * Base list model whose getViewType chooses the row layout and holder.
 */
package im.yixin.family.ui.local.model;

public abstract class ListItem {
    public int pinned = 0;

    public abstract int getViewType();
}
