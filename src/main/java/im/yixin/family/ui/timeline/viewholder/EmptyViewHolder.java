/*
 * Sizes a spacer view at bind time to the parent's height minus the header-height dimension. The
 * dimension is read once and shared by all instances.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.c.ObjectViewHolder;

/**
 * 用父布局除去头部后的剩余高度填充列表
 */
public class EmptyViewHolder extends ObjectViewHolder {

    /**
     * Static and loaded on the first construction; 0 means it has not been read yet.
     */
    private static int cachedHeight = 0;

    private ViewGroup parentGroup;
    private View spaceView;

    public EmptyViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_empty);

        this.parentGroup = parent;

        spaceView = itemView.findViewById(R.id.timeline_space);

        if (cachedHeight == 0) {
            cachedHeight = (int) parent.getContext().getResources().getDimension(R.dimen.timeline_header_height);
        }
    }

    @Override
    public void bind(Object bundle) {
        // Recomputed on every bind because the parent's height can change between binds. The
        // layout params are reassigned only when the value differs, so an unchanged height causes
        // no new layout request.
        int currentHeight = parentGroup.getHeight() - cachedHeight;

        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        if (layoutParams.height != currentHeight) {
            layoutParams.height = currentHeight;
            spaceView.setLayoutParams(layoutParams);
        }
    }
}
