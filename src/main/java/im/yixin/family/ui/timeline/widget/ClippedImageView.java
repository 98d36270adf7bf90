/*
 * Image view whose drawing can be narrowed by a pluggable ClipDelegate: before each draw the
 * delegate fills a reused rect and the canvas is clipped to it, so only that region of the image
 * appears.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ClippedImageView extends ImageView {

    private ClipDelegate clipDelegate;
    private Rect clipRect = new Rect();

    public ClippedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClippedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ClipDelegate {
        void clip(View view, Rect clipRect);
    }

    public void setClipDelegate(ClipDelegate clipDelegate) {
        this.clipDelegate = clipDelegate;
    }

    /**
     * With no delegate the image draws unclipped; the clip is set before super.onDraw because a
     * clip only limits drawing done after it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (clipDelegate != null) {
            clipDelegate.clip(this, clipRect);
            canvas.clipRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        }
        super.onDraw(canvas);
    }
}
