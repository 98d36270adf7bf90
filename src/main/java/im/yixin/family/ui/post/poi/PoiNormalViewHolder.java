/*
 * Row for one place: bind shows the title and the area name followed by the snippet, shows the
 * check icon when the selected flag is set, and keeps the item for the adapter's click listener.
 */
package im.yixin.family.ui.post.poi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import im.yixin.family.R;

/**
 * ViewHolder of poi normal view
 * */
public class PoiNormalViewHolder extends PoiViewHolder {
    private TextView titleView;
    private TextView addressView;
    private PoiItem poiItem;
    private Context context;

    public PoiNormalViewHolder(View itemView, Context context) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.poi_name);
        addressView = (TextView) itemView.findViewById(R.id.poi_address);
        this.context = context;
    }

    /**
     * Reads the selected flag, so setSelectedState has to be called before bind, as the adapter
     * does.
     */
    public void bind(PoiItem item){
        poiItem = item;
        titleView.setText(item.getTitle());
        addressView.setText(item.getAdName() + item.getSnippet());
        if(selected){
            selectIcon.setVisibility(View.VISIBLE);
        }else{
            selectIcon.setVisibility(View.GONE);
        }
    }

    public PoiItem getPoiItem(){
        return poiItem;
    }
}
