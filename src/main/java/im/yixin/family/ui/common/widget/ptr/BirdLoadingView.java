/*
 * Header loading view for pull-to-refresh. It inflates a bird and a sun into itself. As the pull
 * grows it slides both upward and turns the sun in proportion to the distance. While loading it
 * spins the sun endlessly until stopLoading cancels the animator.
 */
package im.yixin.family.ui.common.widget.ptr;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.ui.base.ptr.PtrLoadingView;
import im.yixin.family.ui.base.ptr.impl.LoadingLayout;

/**
 * 自定义下拉刷新的加载View
 */
public class BirdLoadingView extends LoadingLayout implements PtrLoadingView {
    private View birdView;
    private View sunView;

    private ObjectAnimator rotateAnimator;

    public BirdLoadingView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.widget_ptr_bird_loading_view, this);
        birdView = findViewById(R.id.ptr_loading_view_bird);
        sunView = findViewById(R.id.ptr_loading_view_sun);
    }

    @Override
    public void onPull(float distance) {
        // The offset starts at three quarters of the view's height and shrinks by half the pull
        // distance. For example, height 200 and pull 100 give 150 - 50 = 100 px. Any pull of 300
        // or more would go negative, so the check below clamps it to 0.
        int spaceHeight = (int) (getMeasuredHeight() * 0.75f - distance * 0.5f);
        //以View的中心为旋转轴
        sunView.setPivotX(sunView.getMeasuredWidth() >> 1);
        sunView.setPivotY(sunView.getMeasuredHeight() >> 1);

        if (spaceHeight < 0) {
            spaceHeight = 0;
        }
        birdView.setTranslationY(spaceHeight);
        sunView.setTranslationY(spaceHeight);

        float rotation = pullToAngle(distance);
        sunView.setRotation(rotation);
    }

    /**
     * Converts the pull to degrees at one full turn per measured height, so a pull of 100 on a 200
     * px view gives 180 degrees.
     */
    private float pullToAngle(float distance) {
        return distance / getMeasuredHeight() * 360f;
    }

    @Override
    public void startLoading() {
        sunView.setPivotX(sunView.getMeasuredWidth() >> 1);
        sunView.setPivotY(sunView.getMeasuredHeight() >> 1);
        // Any running spin is cancelled first, so repeated calls leave only one animator driving
        // the sun's rotation.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        // Spins from 0 to 360 degrees once per second. A repeat count of -1 is
        // ValueAnimator.INFINITE, so the spin ends only when cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(sunView, "rotation", 0, 360);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.start();
    }

    @Override
    public void stopLoading() {
        // Clearing the field lets a later startLoading or stopLoading skip the cancel.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public View getView() {
        // The layout itself is the view that the refresh container installs.
        return this;
    }
}
