/*
 * RecyclerView adapter over a private copy of a FamilyInfo list. setFamilies replaces the copy and
 * redraws every row, getItemCount and onBindViewHolder read the copy, and getFamily maps a tapped
 * position back to its family.
 */
package im.yixin.family.ui.test.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyViewHolder> {

    private final Context context;
    private final List<Common.FamilyInfo> families = new ArrayList<>();

    public FamilyAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public FamilyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_family, parent, false);
        return new FamilyViewHolder(root);
    }

    @Override
    public void onBindViewHolder(FamilyViewHolder holder, int position) {
        holder.bind(families.get(position));
    }

    @Override
    public int getItemCount() {
        return families.size();
    }

    /**
     * Clearing first means the result holds only the new families, never a merge. Passing null
     * makes addAll throw after the old entries are already cleared, leaving an empty list with no
     * redraw.
     */
    public final void setFamilies(List<Common.FamilyInfo> families) {
        this.families.clear();
        this.families.addAll(families);
        this.notifyDataSetChanged();
    }

    public final Common.FamilyInfo getFamily(int position) {
        return families.get(position);
    }
}
