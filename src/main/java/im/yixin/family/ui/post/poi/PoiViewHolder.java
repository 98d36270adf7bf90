/*
 * Base holder for the header and place rows: it caches the resources and the check-icon view and
 * stores a selected flag that the subclasses read when drawing a row.
 */
package im.yixin.family.ui.post.poi;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.yixin.family.R;

public class PoiViewHolder extends RecyclerView.ViewHolder {

    protected Resources resources;
    protected View selectIcon;
    protected boolean selected;

    public PoiViewHolder(View itemView) {
        super(itemView);
        resources = itemView.getResources();
        selectIcon = itemView.findViewById(R.id.poi_select_icon);
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }
}
