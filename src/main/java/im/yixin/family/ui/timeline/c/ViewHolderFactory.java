/*
 * Creates a holder per view type and fills outRect with spacing for each adapter position.
 */
package im.yixin.family.ui.timeline.c;

import android.graphics.Rect;
import android.view.ViewGroup;

public interface ViewHolderFactory {

    BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int viewType);

    void getItemOffsets(DelegateAdapter adapter, int position, Rect outRect);
}
