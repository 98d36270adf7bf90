/*
 * Footer loading view that inflates a single sun into itself and turns it in proportion to the
 * push distance. While loading it spins the sun endlessly until stopLoading cancels the animator.
 * Unlike the bird header, it never moves the sun vertically.
 */
package im.yixin.family.ui.common.widget.ptr;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.ui.base.ptr.PtrLoadingView;
import im.yixin.family.ui.base.ptr.impl.LoadingLayout;

public class SunLoadingView extends LoadingLayout implements PtrLoadingView {
    private View sunView;

    private ObjectAnimator rotateAnimator;

    public SunLoadingView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.widget_ptr_sun_loading_view, this);
        sunView = findViewById(R.id.ptr_loading_view_sun);
    }

    @Override
    public void onPull(float distance) {
        //以View的中心为旋转轴
        sunView.setPivotX(sunView.getMeasuredWidth() >> 1);
        sunView.setPivotY(sunView.getMeasuredHeight() >> 1);

        float rotation = pullToAngle(distance);
        sunView.setRotation(rotation);
    }

    /**
     * Gives one full turn per measured height, so a push of 50 on a 100 px view gives 180 degrees.
     */
    private float pullToAngle(float distance) {
        return distance / getMeasuredHeight() * 360f;
    }

    @Override
    public void startLoading() {
        sunView.setPivotX(sunView.getMeasuredWidth() >> 1);
        sunView.setPivotY(sunView.getMeasuredHeight() >> 1);
        // The previous animator is cancelled before a new one is made, so two spins never compete
        // for the rotation.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        // Rotates once per second; a repeat count of -1 means it repeats until cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(sunView, "rotation", 0, 360);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.start();
    }

    @Override
    public void stopLoading() {
        // Clearing the field makes repeated stops harmless and lets startLoading begin fresh.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
