/*
 * Two-cell image row over ImageGroupHolder: with a count of 2, both cells become squares half the
 * screen width wide, using the same per-cell layout as the other row sizes.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;

/**
 * 两图ViewHolder
 */

public class TwoImageHolder extends ImageGroupHolder {

    public TwoImageHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, listener);
    }

    @Override
    int getLayoutId() {
        return R.layout.timeline_detail_vh_image1_1;
    }

    @Override
    int getImageCount() {
        return 2;
    }
}
