/*
 * Looks up the family_id text view once per holder and, on each bind, fills it with the whole
 * FamilyInfo message's toString text.
 */
package im.yixin.family.ui.test.family;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;

public class FamilyViewHolder extends RecyclerView.ViewHolder {

    private TextView idText;

    public FamilyViewHolder(View itemView) {
        super(itemView);

        idText = (TextView) itemView.findViewById(R.id.family_id);
    }

    public final void bind(Common.FamilyInfo familyInfo) {
        idText.setText(familyInfo.toString());
    }
}
