/*
 * Binds a music entry's label and selection: the name view's selected state follows the item, and
 * the check icon shows only for a selected entry.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.movie.model.MusicItem;

public class MusicListViewHolder extends ItemViewHolder<MusicItem> {

    private TextView musicName;
    private ImageView checkState;

    public MusicListViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        musicName = (TextView) itemView.findViewById(R.id.music_name);
        checkState = (ImageView) itemView.findViewById(R.id.check_state);
    }

    @Override
    public void bindData(MusicItem data) {
        musicName.setText(data.label);
        musicName.setSelected(data.selected);
        // INVISIBLE rather than GONE keeps the icon's space, so the name does not shift when the
        // selection toggles.
        checkState.setVisibility(data.selected ? View.VISIBLE : View.INVISIBLE);
    }
}
