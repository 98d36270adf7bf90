/*
 * Draws the header row of the nearby list, which the adapter marks selected when no place id was
 * preselected. applyState shows the check icon and a highlight color for a selected row and hides
 * the icon and uses the plain color otherwise.
 */
package im.yixin.family.ui.post.poi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;

public class PoiDisableViewHolder extends PoiViewHolder {
    private TextView nameView;
    private Context context;

    public PoiDisableViewHolder(View itemView, Context context) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.poi_name);
        this.context = context;
    }

    /**
     * setSelectedState must be called before this, because only the stored flag is read.
     */
    public void applyState(){
        if(selected){
            selectIcon.setVisibility(View.VISIBLE);
            nameView.setTextColor(resources.getColor(R.color.color_00cb81));
        }else{
            selectIcon.setVisibility(View.GONE);
            nameView.setTextColor(resources.getColor(R.color.color_333333));
        }
    }


}
