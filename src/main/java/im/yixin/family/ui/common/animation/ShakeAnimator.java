/*
 * Shakes a view horizontally by animating translationX between 0 and 20 over 600 ms with a
 * CycleInterpolator of 3. The view swings between -20 and 20 pixels three times and ends at offset
 * 0. An optional listener is attached before the animation starts.
 */
package im.yixin.family.ui.common.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.CycleInterpolator;

public class ShakeAnimator {

    public static void shake(View view) {
        shakeWithListener(view, null);
    }

    public static void shakeWithListener(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view,
                "translationX", 0, 20);
        animation.setInterpolator(new CycleInterpolator(3));
        animation.setDuration(600);
        if (listener != null) {
            animation.addListener(listener);
        }
        animation.start();
    }

}
