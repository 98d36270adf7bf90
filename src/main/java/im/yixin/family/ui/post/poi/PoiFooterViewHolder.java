/*
 * Wraps the load-more footer row, which the adapter places after all places while a next page
 * loads.
 */
package im.yixin.family.ui.post.poi;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder of poi footer view
 */
public class PoiFooterViewHolder extends RecyclerView.ViewHolder {

    public PoiFooterViewHolder(View itemView) {
        super(itemView);
    }

}
