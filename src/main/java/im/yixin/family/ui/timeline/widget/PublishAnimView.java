/*
 * Plays one of two frame animations, show or hide, for a publish button, drawn into an offscreen
 * bitmap and then scaled to the view's width and centred vertically. startShowAnim and
 * startHideAnim set animState, stamp a start time and start the matching AnimationDrawable. The
 * view is the callback of both drawables, so each frame change passes through invalidateDrawable
 * to invalidate and then to onDraw. onDraw draws the selected frame and, on the last frame while a
 * run is active, clears the start time and reports completion to the listener. State 0 is idle and
 * shows the first frame of the show animation.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import im.yixin.family.R;

/**
 * 发布动画.
 */
public class PublishAnimView extends View {

    public interface AnimStateListener {
        void onShowFinished();
        void onHideFinished();
    }

    /**
     * 0 is idle, 1 is the show animation running and 4 is the hide animation running; onDraw
     * switches on these values to pick the drawable and the listener callback.
     */
    private int animState = 0;
    /**
     * Non-zero only while a run is in progress; isAnimating reads it, and onDraw zeroes it on the
     * last frame so the completion callback fires once per run.
     */
    private long animStartTime = 0;

    private Drawable buttonDrawable;

    /**
     * Offscreen buffer sized once to baseWidth by baseHeight in loadResources; every frame is
     * rendered here before being scaled onto the view canvas.
     */
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Paint clearPaint;

    private int baseWidth;
    private int baseHeight;

    private AnimStateListener animListener;
    private AnimationDrawable showAnimation;
    private AnimationDrawable hideAnimation;

    public PublishAnimView(Context context) {
        super(context);
        initViews();
    }

    public PublishAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PublishAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PublishAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        loadResources();
    }

    public void startShowAnim() {
        // stopAnims stops both drawables, so only one animation is ever running; it also zeroes
        // animStartTime, which the next lines set again.
        stopAnims();
        animState = 1;
        animStartTime = System.currentTimeMillis();
        showAnimation.start();
    }

    public void startHideAnim() {
        stopAnims();
        animState = 4;
        animStartTime = System.currentTimeMillis();
        hideAnimation.start();
    }

    private void stopAnims() {
        animStartTime = 0;
        showAnimation.stop();
        hideAnimation.stop();
    }

    public void resetAnim() {
        stopAnims();
        // Redraws only when leaving a running state, so onDraw shows the idle first frame again.
        if(animState != 0) {
            animState = 0;
            invalidate();
        }
    }

    public boolean isAnimating() {
        return animStartTime != 0;
    }

    /**
     * Runs from every constructor, so the start and stop methods can use showAnimation and
     * hideAnimation without null checks; the casts require both resources to be animation
     * drawables.
     */
    private void loadResources() {
        buttonDrawable = ContextCompat.getDrawable(getContext(), R.drawable.editing_button_ronghe_4_00039);
        baseWidth = buttonDrawable.getIntrinsicWidth();
        baseHeight = buttonDrawable.getIntrinsicHeight();
        bufferBitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        showAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.publish_btn_animation1);
        // Registering this view as callback routes the drawable's frame invalidations and
        // scheduled frame updates to it.
        showAnimation.setCallback(this);
        hideAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.publish_btn_animation2);
        hideAnimation.setCallback(this);
    }

    private void updateSize() {
        // Returns early when the show animation has no frames; otherwise it re-reads the base size
        // from buttonDrawable.
        if(showAnimation == null || showAnimation.getNumberOfFrames() == 0) {
            return;
        }

        baseWidth = buttonDrawable.getIntrinsicWidth();
        baseHeight = buttonDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting both animations here lets the framework run their scheduled frame advances
        // against this view.
        return super.verifyDrawable(who) || who == showAnimation || who == hideAnimation;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        super.invalidateDrawable(drawable);
        // A full invalidate is needed because the animations are drawn through the buffer, not at
        // their own bounds on this view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before layout the measured size is zero, so there is nothing to scale into.
        if(getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }

        AnimationDrawable animDrawable = null;
        switch (animState) {
            // Case 0 has no break and falls through: idle resets the show animation to frame 0 and
            // then draws it. Any other state leaves animDrawable null and draws nothing.
            case 0:
                showAnimation.selectDrawable(0);
            case 1:
                animDrawable = showAnimation;
                break;

            case 4:
                animDrawable = hideAnimation;
                break;
        }

        if(animDrawable != null) {
            int paddingLeft = baseWidth;
            int paddingTop = baseHeight;

            // Centres the frame in the base box; a 120 px base with a 100 px frame gives a left
            // margin of (120 - 100) >> 1 = 10.
            int marginLeft = (paddingLeft - animDrawable.getIntrinsicWidth()) >> 1;
            int marginTop = (paddingTop - animDrawable.getIntrinsicHeight()) >> 1;

            // The CLEAR paint wipes the buffer to transparent so the previous frame does not show
            // through the new one.
            bufferCanvas.drawPaint(clearPaint);
            animDrawable.setBounds(marginLeft, marginTop, marginLeft + animDrawable.getIntrinsicWidth(),
                    marginTop + animDrawable.getIntrinsicHeight());
            animDrawable.draw(bufferCanvas);

            // One factor from the width scales both axes. For a 240 px wide view and 120x80 base,
            // scaleX is 2 and the scaled height is 160; in a 200 px tall view marginY is 20, drawn
            // at 20 / 2 = 10 in scaled units, landing 20 px down.
            float scaleX = getMeasuredWidth() * 1.0f / baseWidth;
            int scaleTop = (int)(baseHeight * scaleX);
            int marginY = (getMeasuredHeight() - scaleTop) >> 1;

            canvas.save();
            canvas.scale(scaleX, scaleX);
            canvas.drawBitmap(bufferBitmap, 0, marginY / scaleX, null);
            canvas.restore();

            // Zeroing animStartTime here lets the callback fire once even though onDraw keeps
            // running while the last frame stays shown; in idle state the start time is already 0,
            // so nothing is reported.
            if(animStartTime != 0 && isLastFrame(animDrawable)) {
                animStartTime = 0;
                Log.d("PublishButtonView", "animDrawable is stop:" + animState + "," + animDrawable.isRunning());
                if(animListener != null) {
                    switch (animState) {
                        case 1:
                            animListener.onShowFinished();
                            break;

                        case 4:
                            animListener.onHideFinished();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Compares by identity whether the frame on display is the final frame.
     */
    private boolean isLastFrame(AnimationDrawable animDrawable) {
        return animDrawable.getCurrent() == animDrawable.getFrame(animDrawable.getNumberOfFrames() - 1);
    }

    public void setAnimCallback(AnimStateListener callback) {
        animListener = callback;
    }
}
