/*
 * Three-cell image row over ImageGroupHolder: with a count of 3, the first cell is screen-wide and
 * half as tall and the other two are half-width squares, all on the shared cell layout.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;

/**
 * 三图ViewHolder
 */

public class ThreeImageHolder extends ImageGroupHolder {

    public ThreeImageHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, listener);
    }

    @Override
    int getLayoutId() {
        return R.layout.timeline_detail_vh_image1_1;
    }

    @Override
    int getImageCount() {
        return 3;
    }
}
