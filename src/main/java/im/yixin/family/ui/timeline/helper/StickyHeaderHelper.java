/*
 * Pins a copy of the nearest qualifying list item at the top of a container laid over a
 * RecyclerView. attach needs a DelegateAdapter and a LinearLayoutManager. It listens for data
 * changes, which rebuild the ascending list of positions the filter accepts, and for scrolls,
 * which recompute the header. Each update picks the last accepted item that has reached the offset
 * line, binds its data into one lazily created view holder, and places that holder at the offset.
 * The holder is pushed up when the next accepted item runs into it. When there is nothing to pin,
 * the holder is hidden, not removed.
 */
package im.yixin.family.ui.timeline.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.SimpleDataObserver;

import java.util.LinkedList;
import java.util.List;

public class StickyHeaderHelper
{
    /**
     * Passed to the filter and also used as the view type of the header holder.
     */
    private final int sourceType;
    private final StickyItemFilter itemFilter;
    /**
     * Adapter positions accepted by the filter, in ascending order; the fallback search depends on
     * this order.
     */
    private List<Integer> stickyPositions = new LinkedList<>();

    private ViewGroup container;
    private BaseViewHolder headerHolder;

    /**
     * The Y, in container coordinates, where the header's top rests and where items count as
     * having reached the top.
     */
    private int offset;

    public StickyHeaderHelper(int sourceType, StickyItemFilter itemFilter, ViewGroup container)
    {
        this.sourceType = sourceType;
        this.itemFilter = itemFilter;
        this.container = container;
    }

    public void attach(RecyclerView recyclerView)
    {
        // With any other adapter or layout manager nothing is registered, so no header is ever
        // shown.
        if (!(recyclerView.getAdapter() instanceof DelegateAdapter)
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
        {
            return;
        }

        final DelegateAdapter adapter = (DelegateAdapter) recyclerView.getAdapter();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        adapter.registerAdapterDataObserver(new SimpleDataObserver()
        {

            @Override
            public void onChanged()
            {
                rebuildStickyPositions(adapter);
                updateHeader(adapter, layoutManager);
            }
        });
        // Built once now, because the observer fires only on later changes. The header itself
        // waits for the first scroll or change.
        rebuildStickyPositions(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                updateHeader(adapter, layoutManager);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void hideHeader()
    {
        if (headerHolder != null)
        {
            headerHolder.itemView.setVisibility(View.GONE);
        }
    }

    private boolean isHeaderShown()
    {
        return headerHolder != null && headerHolder.itemView.getVisibility() == View.VISIBLE;
    }

    private void updateHeader(DelegateAdapter adapter, LinearLayoutManager layoutManager)
    {
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (stickyPositions.size() == 0 || firstVisible == -1)
        {
            /**
             * 没有有固定标记或者视图未接管
             */
            hideHeader();
            return;
        }

        // Every visible row comes before the first accepted item, so there is nothing to pin yet.
        if (lastVisible < stickyPositions.get(0))
        {
            hideHeader();
            return;
        }

        /**
         * 检查当前可见区域内是否有固定的Item
         */
        int stickyItem = -1;
        int moveOffset = 0;
        // Accepted items whose top has reached the offset keep replacing the candidate. The first
        // accepted item still below the offset ends the scan. If the header is up and that item's
        // top lies within one header height of the offset, it supplies a negative shift. Example:
        // offset 0, a header 100 high and the next item's top at 60 give moveOffset -40, sliding
        // the header up by 40.
        for (int i = firstVisible; i <= lastVisible; ++i)
        {
            if (!itemFilter.accept(sourceType, adapter.getItemViewType(i), i))
            {
                continue;
            }

            View view = layoutManager.findViewByPosition(i);
            // A view that can't be found is treated like an item that has already reached the top.
            if (view == null || view.getTop() <= offset)
            {
                stickyItem = i;
                continue;
            }

            if (isHeaderShown())
            {
                // 检查当前需要移动的位移
                final int headerHeight = headerHolder.itemView.getMeasuredHeight();
                if (view.getTop() < offset + headerHeight)
                {
                    moveOffset = view.getTop() - (offset + headerHeight);
                    if (moveOffset > 0)
                    {
                        moveOffset = 0;
                    }
                }
            }
            break;
        }

        /**
         * 寻找当前显示区域之前固定的Item
         */
        if (stickyItem == -1)
        {
            // The list is ascending, so stopping at the first position past firstVisible leaves
            // the last accepted position at or before it.
            for (Integer pos : stickyPositions)
            {
                if (pos > firstVisible)
                {
                    break;
                }

                stickyItem = pos;
            }
        }

        if (stickyItem == -1)
        {
            hideHeader();
            return;
        }

        // 绑定数据
        ensureHeaderView(adapter);

        final BaseViewHolder viewHolder = headerHolder;
        if (viewHolder != null)
        {
            // Rebinds on every update, because the pinned item can change between calls.
            viewHolder.bind(adapter.getItem(stickyItem));
            viewHolder.itemView.setY(offset + moveOffset);
            viewHolder.itemView.setVisibility(View.VISIBLE);
        }
    }

    private void rebuildStickyPositions(DelegateAdapter adapter)
    {
        stickyPositions.clear();

        final int adapterCount = adapter.getItemCount();
        for (int i = 0; i < adapterCount; ++i)
        {
            if (itemFilter.accept(sourceType, adapter.getItemViewType(i), i))
            {
                stickyPositions.add(i);
            }
        }
    }

    private void ensureHeaderView(DelegateAdapter adapter)
    {
        if (headerHolder == null)
        {
            // Created once, with sourceType as its view type, and reused for every item pinned
            // after that.
            headerHolder = adapter.getFactory().createViewHolder(adapter, container, sourceType);
            container.addView(headerHolder.itemView);
        }
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public interface StickyItemFilter
    {

        boolean accept(int sourceType, int itemType, int position);
    }
}
