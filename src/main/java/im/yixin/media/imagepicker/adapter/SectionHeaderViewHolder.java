/*
 * Holds the title text and the select-all checkbox of one section header, looked up once by id;
 * ImageSection fills the title and wires the checkbox.
 */
package im.yixin.media.imagepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import im.yixin.media.R;

/**
 * 每组的HeaderViewHolder
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final CheckBox chooseAll;

    public SectionHeaderViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.section_title);
        chooseAll = (CheckBox) view.findViewById(R.id.choose_all);
    }

}
