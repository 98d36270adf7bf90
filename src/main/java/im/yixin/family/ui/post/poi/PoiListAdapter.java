/*
 * Lays out one list as an optional header row, an optional empty row, the places and an optional
 * footer row, in that order. getItemViewType picks each row's kind by comparing the position with
 * the header count and the list size. onCreateViewHolder inflates the layout for that kind and
 * wires clicks to the ItemCallback. onBindViewHolder maps a position back into the place list by
 * subtracting the header and empty counts. The visibility setters only change the counts, so
 * callers must notify the adapter afterwards.
 */
package im.yixin.family.ui.post.poi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.PoiItem;

import im.yixin.family.R;

import java.util.List;

/**
 * Adapter to show a list of poi search result items.
 * */
class PoiListAdapter extends RecyclerView.Adapter {

    private ItemCallback listener;
    private String selectedPoiId;
    private Context context;
    private List<PoiItem> poiItems;
    private boolean hasHeader = false;
    /**
     * Each of the three counts is 0 or 1, kept in step with its boolean by the matching setter.
     */
    private int headerCount = 0;
    private boolean hasEmpty = false;
    private int emptyCount = 0;
    private boolean hasFooter = false;
    private int footerCount = 0;
    public static final int TYPE_DISABLE = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_EMPTY = 3;

    public PoiListAdapter(List<PoiItem> poiItems, String selectedPoiId, Context context, ItemCallback listener) {
        this.poiItems = poiItems;
        this.selectedPoiId = selectedPoiId;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item;

        switch (viewType) {
            case TYPE_DISABLE:
                View poi_disable = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item_disable_layout, parent, false);
                poi_disable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Header clicks pass a null item, so a callback that treats this as a
                            // pick receives no place.
                            listener.onItemClick(null, TYPE_DISABLE);
                        }
                    }
                });
                item = new PoiDisableViewHolder(poi_disable, context);
                break;
            case TYPE_EMPTY:
                View poi_empty = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item_empty_layout, parent, false);
                poi_empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(null, TYPE_EMPTY);
                        }
                    }
                });
                item = new PoiEmptyViewHolder(poi_empty);
                break;
            case TYPE_FOOTER:
                View poi_footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item_footer_layout, parent, false);
                item = new PoiFooterViewHolder(poi_footer);
                break;
            default:
                View poi_normal = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item_normal_layout, parent, false);
                // The listener reads the item from the holder at click time, so a recycled row
                // reports the place it currently shows.
                final PoiNormalViewHolder vh = new PoiNormalViewHolder(poi_normal, context);
                item = vh;
                poi_normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(vh.getPoiItem(), TYPE_NORMAL);
                        }
                    }
                });

                break;
        }

        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PoiDisableViewHolder) {
            // The header is checked exactly when no place was preselected.
            if(selectedPoiId == null) {
                ((PoiDisableViewHolder) holder).setSelectedState(true);
            } else {
                ((PoiDisableViewHolder) holder).setSelectedState(false);
            }
            ((PoiDisableViewHolder) holder).applyState();
        }
        PoiItem item;
        try{
            if (holder instanceof PoiNormalViewHolder) {
                // Example: with the header on and no empty row, position 1 maps to list index 0.
                item = poiItems.get(position - headerCount - emptyCount);
                // With no preselected id, equals(null) is false and no place row is checked.
                if (item.getPoiId().equals(selectedPoiId)) {
                    ((PoiNormalViewHolder) holder).setSelectedState(true);
                } else {
                    ((PoiNormalViewHolder) holder).setSelectedState(false);
                }
                ((PoiNormalViewHolder) holder).bind(item);
            }
        } catch (IndexOutOfBoundsException e){
            // An out-of-range position is only logged, and the row keeps whatever it showed
            // before.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Example: 10 places with the header and footer on give 12 rows.
        return poiItems.size() + headerCount + footerCount + emptyCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks matters. Example: header on, footer on, 3 places gives position
        // 0 header, positions 1 to 3 places and position 4 footer. The empty row can only sit at
        // position headerCount, and only when the list is empty.
        if(hasHeader && position < headerCount){
            return TYPE_DISABLE;
        }else if(hasEmpty && position == headerCount && poiItems.size() == 0){
            return TYPE_EMPTY;
        }else if(hasFooter && position >= poiItems.size() + headerCount){
            return TYPE_FOOTER;
        }else{
            return TYPE_NORMAL;
        }
    }

    /**
     * Shows or hides the header row.
     *
     * @param header if set to true, header will be visible
     * */
    public void setHeaderVisible(boolean header) {
        this.hasHeader = header;
        if(header){
            headerCount = 1;
        }else{
            headerCount = 0;
        }

    }

    /**
     * The empty row is counted whenever it is set, so callers turn it on only when there are no
     * places.
     */
    public void setEmptyVisible(boolean empty){
        this.hasEmpty = empty;
        if(empty){
            emptyCount = 1;
        }else{
            emptyCount = 0;
        }
    }

    public void setFooterVisible(boolean footer) {
        this.hasFooter = footer;
        if(footer){
            footerCount = 1;
        }else{
            footerCount = 0;
        }
    }

    /**
     * For the header and empty rows the item argument is null; only place rows pass their PoiItem.
     */
    interface ItemCallback{
        void onItemClick(PoiItem item, int type);
    }

}
