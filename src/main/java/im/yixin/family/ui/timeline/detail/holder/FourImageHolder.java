/*
 * Four-cell image row that takes all binding and click handling from ImageGroupHolder, supplying
 * the per-cell layout and a count of 4, which computeCellSize turns into four quarter-width
 * squares.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;

/**
 * 四图ViewHolder
 */

public class FourImageHolder extends ImageGroupHolder {

    public FourImageHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, listener);
    }

    @Override
    int getLayoutId() {
        return R.layout.timeline_detail_vh_image1_1;
    }

    @Override
    int getImageCount() {
        return 4;
    }
}
