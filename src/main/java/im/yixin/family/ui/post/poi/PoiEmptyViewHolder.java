/*
 * Holds the row shown when a search found no places; it binds nothing.
 */
package im.yixin.family.ui.post.poi;

import android.view.View;

public class PoiEmptyViewHolder extends PoiViewHolder {


    public PoiEmptyViewHolder(View itemView) {
        super(itemView);

    }

}
