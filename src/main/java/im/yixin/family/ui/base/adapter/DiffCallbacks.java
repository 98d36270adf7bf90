/*
 * Supplies DiffUtil callbacks over two lists. ListDiffCallback gives list sizes and index-tolerant
 * item lookup, and SimpleDiffCallback matches items by equals and reports every matched pair as
 * unchanged.
 */
package im.yixin.family.ui.base.adapter;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class DiffCallbacks {
    public static abstract class ListDiffCallback<T>
            extends DiffUtil.Callback {
        private final List<T> oldList;
        private final List<T> newList;
        public ListDiffCallback(List<T> oldList, List<T> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }
        @Override
        public int getOldListSize() {
            // A null list counts as empty.
            return this.oldList == null ? 0 : this.oldList.size();
        }

        @Override
        public int getNewListSize() {
            return this.newList == null ? 0 : this.newList.size();
        }

        protected T getOldItem(int oldItemPosition) {
            // Any exception from the lookup, such as an out-of-range index or a null list, yields
            // null instead.
            try {
                return this.oldList.get(oldItemPosition);
            } catch (Exception ex) {
                return null;
            }
        }

        protected T getNewItem(int newItemPosition) {
            try {
                return this.newList.get(newItemPosition);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public static class SimpleDiffCallback<T> extends ListDiffCallback<T> {
        public SimpleDiffCallback(List<T> oldList, List<T> newList) {
            super(oldList, newList);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            T oldIt = getOldItem(oldItemPosition);
            T newIt = getNewItem(newItemPosition);
            // Null-tolerant equality: two nulls match, and a null never matches a non-null item.
            return oldIt == newIt || (oldIt != null && oldIt.equals(newIt));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Matched items are never reported as changed, so DiffUtil emits only inserts,
            // removals and moves, with no change notifications.
            return true;
        }
    }
}
