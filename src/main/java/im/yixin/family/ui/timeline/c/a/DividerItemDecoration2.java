/*
 * Lets each visible view holder draw its own divider and lets the factory set item spacing.
 * onDraw, which runs before the children are drawn, passes each DividerHolder the base drawable.
 * onDrawOver, which runs after, passes the overlay drawable so a holder can paint on top. Holders
 * that don't implement DividerHolder get nothing drawn. getItemOffsets forwards to the factory
 * only for a DelegateAdapter and a known position; otherwise outRect is left as given.
 */
package im.yixin.family.ui.timeline.c.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private ColorDrawable overlayDrawable;
    private ViewHolderFactory factory;
    private ColorDrawable drawable;

    public DividerItemDecoration2(ViewHolderFactory factory, int overlayColor) {
        // The base divider color defaults to white.
        this(factory,overlayColor,Color.WHITE);
    }

    public DividerItemDecoration2(ViewHolderFactory factory, int overlayColor,int color) {
        overlayDrawable = new ColorDrawable(overlayColor);
        drawable = new ColorDrawable(color);
        this.factory = factory;

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childCount = parent.getChildCount();
        // Iterates only the attached children, so off-screen items get no divider.
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (holder instanceof DividerHolder) {
                ((DividerHolder) holder).drawOver(c, overlayDrawable);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (holder instanceof DividerHolder) {
                ((DividerHolder) holder).draw(c, drawable);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION occurs for a view that has no adapter position, such as one being removed;
        // its offsets are left untouched.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter instanceof DelegateAdapter) {
                factory.getItemOffsets((DelegateAdapter) adapter, position, outRect);
            }
        }
    }
}
