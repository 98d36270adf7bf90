/*
 * Single-cell image row over ImageGroupHolder: with a count of 1, its only cell is sized to the
 * full screen width and half that height, on the shared per-cell layout.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;

/**
 * 单图ViewHolder
 */

public class OneImageHolder extends ImageGroupHolder {

    public OneImageHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, listener);
    }

    @Override
    int getLayoutId() {
        return R.layout.timeline_detail_vh_image1_1;
    }

    @Override
    int getImageCount() {
        return 1;
    }
}
