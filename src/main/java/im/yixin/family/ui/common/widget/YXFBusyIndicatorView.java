/*
 * Draws an open ring as a 300-degree arc inside the padding and spins it by redrawing on every
 * animation frame while enabled. setAnimEnabled records the clock value that onDraw measures
 * elapsed time from, and setStartRotation sets the base angle the spin is added to.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.util.display.DensityUtil;

/**
 * Busy spinner: an open ring. While the animation is enabled it turns a full circle a second from
 * the start rotation; otherwise it stands still at the start rotation, which callers drive from a
 * pull distance.
 */
public class YXFBusyIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private boolean animEnabled;
    private float startRotation;
    private long animStart;

    public YXFBusyIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp(2));
        paint.setColor(0xFF3DAA6B);
    }

    public void setAnimEnabled(boolean enabled) {
        // Only a change from disabled to enabled resets the clock, so repeated calls with true
        // keep the current spin phase.
        if (enabled && !animEnabled) {
            animStart = SystemClock.uptimeMillis();
        }
        animEnabled = enabled;
        invalidate();
    }

    public boolean isAnimEnabled() {
        return animEnabled;
    }

    public void setStartRotation(float rotation) {
        startRotation = rotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rotation = startRotation;
        if (animEnabled) {
            // Elapsed milliseconds modulo 1000, times 0.36, gives 0 up to just under 360 degrees;
            // for example 250 ms adds 90 degrees.
            rotation += (SystemClock.uptimeMillis() - animStart) % 1000 * 0.36f;
            // This posts the next frame, so the loop stops on its own once animEnabled is false.
            ViewCompat.postInvalidateOnAnimation(this);
        }
        float inset = paint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Canvas angles start at three o'clock, so subtracting 90 puts rotation 0 at twelve; the
        // 300-degree sweep leaves a 60-degree gap.
        canvas.drawArc(bounds, rotation - 90, 300, false, paint);
    }
}
