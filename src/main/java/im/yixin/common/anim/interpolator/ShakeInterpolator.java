package im.yixin.common.anim.interpolator;

import android.view.animation.Interpolator;

/**
 * Goes from 0 to 1 and back the given number of times, so an animation shakes between its start
 * and end values and ends where it started.
 */
public class ShakeInterpolator implements Interpolator {
    private final int times;

    public ShakeInterpolator(int times) {
        this.times = times;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) ((1 - Math.cos(2 * Math.PI * times * input)) / 2);
    }
}
