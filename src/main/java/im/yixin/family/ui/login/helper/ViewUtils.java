/*
 * Static view helpers for the phone input. They set padding that reserves space for the country
 * selector, play a horizontal shake animation for errors, and switch the input between formatted
 * domestic mode and unformatted overseas mode.
 */
package im.yixin.family.ui.login.helper;

import android.content.res.Resources;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import im.yixin.common.anim.interpolator.ShakeInterpolator;
import im.yixin.family.R;

public class ViewUtils {
    public static void applyCountryPadding(View inputView) {
        int left = inputView.getPaddingLeft();
        int top = inputView.getPaddingTop();
        int bottom = inputView.getPaddingBottom();
        Resources res = inputView.getContext().getResources();
        // Right padding becomes the country layout width, so typed text stops before the space
        // reserved for the selector.
        int right = res.getDimensionPixelSize(R.dimen.phone_number_edittext_country_layout_width);
        inputView.setPadding(left, top, right, bottom);
    }

    public static void resetPadding(View inputView) {
        // Copies the left padding to the right side, removing the country reservation.
        int p = inputView.getPaddingLeft();
        inputView.setPadding(p, inputView.getPaddingTop(), p, inputView.getPaddingBottom());
    }

    public static void startShake(View view, int times, final Animation.AnimationListener listener) {
        // Moves from 0 to 20 px horizontally over 600 ms; ShakeInterpolator, built with times,
        // shapes the back-and-forth motion.
        Animation shakeAnimation = new TranslateAnimation(0, 20, 0, 0);
        shakeAnimation.setInterpolator(new ShakeInterpolator(times));
        shakeAnimation.setDuration(600);
        if (listener != null) {
            shakeAnimation.setAnimationListener(listener);
        }

        view.startAnimation(shakeAnimation);
    }

    public static void bindPhoneInput(EditText phoneInput, boolean isChina, TextWatcher watcher) {
        // Domestic mode adds the formatter watcher and a 13-character limit. Overseas mode removes
        // the watcher and allows 30 characters, replacing any earlier filters either way.
        if (isChina) {
            phoneInput.addTextChangedListener(watcher);
            phoneInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(13) });
        } else {
            phoneInput.removeTextChangedListener(watcher);
            phoneInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(30) });
        }
    }
}
