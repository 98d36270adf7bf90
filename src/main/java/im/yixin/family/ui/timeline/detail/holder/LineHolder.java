/*
 * Separator row between feed sections; it inflates the line layout and carries no data, so bind
 * does nothing.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.c.ObjectViewHolder;

public class LineHolder extends ObjectViewHolder {
    public LineHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_feed_line);
    }


    @Override
    public void bind(Object data) {
    }
}
