/*
 * Callback receiving the clicked view, its adapter position and item.
 */
package im.yixin.family.ui.base.adapter;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);

    boolean onItemLongClick(View view, int position, T item);
}
