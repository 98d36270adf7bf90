/*
 * Stand-in for the overscroll-decor library: vertical over-scroll with a bounce back.
 */
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

/**
 * Takes over the view's touches once it sits at an end and the finger keeps pulling past it: the
 * view is moved along with the finger (slowed by the drag ratios) and, on release, animated back
 * to rest. Each step is reported to the update listener.
 */
public class VerticalOverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG_START_SIDE = 1;
    private static final int STATE_DRAG_END_SIDE = 2;
    private static final int STATE_BOUNCE_BACK = 3;

    private final RecyclerViewOverScrollDecorAdapter adapter;
    private final float touchDragRatioFwd;
    private final float touchDragRatioBck;
    private final float decelerateFactor;
    private IOverScrollUpdateListener updateListener;

    private int state = STATE_IDLE;
    private float lastY;
    private float offset;

    /**
     * The ratios divide the finger's movement while pulling away from rest (fwd) and back towards
     * it (bck). A negative decelerateFactor keeps the default bounce-back easing.
     */
    public VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter adapter,
                                                   float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
        this.adapter = adapter;
        this.touchDragRatioFwd = touchDragRatioFwd;
        this.touchDragRatioBck = touchDragRatioBck;
        this.decelerateFactor = decelerateFactor;
        View view = adapter.getView();
        view.setOnTouchListener(this);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(event.getY());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE) {
                    bounceBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(float y) {
        float dy = y - lastY;
        lastY = y;
        if (state == STATE_BOUNCE_BACK) {
            return true;
        }
        if (state == STATE_IDLE) {
            if (dy > 0 && adapter.isInAbsoluteStart()) {
                state = STATE_DRAG_START_SIDE;
            } else if (dy < 0 && adapter.isInAbsoluteEnd()) {
                state = STATE_DRAG_END_SIDE;
            } else {
                return false;
            }
        }

        // Moving away from rest is slowed by the forward ratio, moving back by the backward one.
        boolean away = (offset == 0) || (offset > 0) == (dy > 0);
        float next = offset + dy / (away ? touchDragRatioFwd : touchDragRatioBck);
        if ((state == STATE_DRAG_START_SIDE && next <= 0) || (state == STATE_DRAG_END_SIDE && next >= 0)) {
            // Back at rest: the list scrolls normally again.
            setOffset(0);
            notifyUpdate(state, 0);
            state = STATE_IDLE;
            return false;
        }
        setOffset(next);
        notifyUpdate(state, next);
        return true;
    }

    private void bounceBack() {
        state = STATE_BOUNCE_BACK;
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(offset, 0f);
        bounceAnimator.setDuration(Math.min(800, 200 + (long) Math.abs(offset)));
        bounceAnimator.setInterpolator(decelerateFactor > 0
                ? new DecelerateInterpolator(decelerateFactor) : new DecelerateInterpolator());
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setOffset(value);
                notifyUpdate(STATE_BOUNCE_BACK, value);
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_IDLE;
            }
        });
        bounceAnimator.start();
    }

    private void setOffset(float value) {
        offset = value;
        adapter.getView().setTranslationY(value);
    }

    private void notifyUpdate(int state, float value) {
        if (updateListener != null) {
            updateListener.onOverScrollUpdate(this, state, value);
        }
    }
}
