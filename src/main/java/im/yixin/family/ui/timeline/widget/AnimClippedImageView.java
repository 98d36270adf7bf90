/*
 * Image view that is its own clip delegate, so each draw shows only a left-hand strip of the image
 * whose width is widthRatio times the measured width.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AnimClippedImageView extends ClippedImageView implements ClippedImageView.ClipDelegate {
    private float widthRatio;

    public AnimClippedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClipDelegate();
    }

    public AnimClippedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClipDelegate();
    }

    private void initClipDelegate() {
        setClipDelegate(this);
    }

    /**
     * Fills the rect reused by the parent's draw; e.g. measured width 300 and widthRatio 0.4 give
     * a right edge of (int)120, so anything drawn past x = 120 is cut off.
     */
    @Override
    public void clip(View view, Rect clipRect) {
        clipRect.set(0, 0, (int)(getMeasuredWidth()* widthRatio), getBottom());
    }
}
