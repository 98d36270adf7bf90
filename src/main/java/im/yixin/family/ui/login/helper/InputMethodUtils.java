/*
 * Shows or hides the soft keyboard for an activity. setSoftInputVisible returns early for a null
 * or finishing activity. focusAndShowKeyboard focuses the view, then after 200 ms re-requests
 * focus if it was lost and shows the keyboard through setSoftInputVisible.
 */
package im.yixin.family.ui.login.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    public static void setSoftInputVisible(Activity activity, boolean visible) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (visible) {
            if (focusView == null) {
                // With no focused view there is no target for showSoftInput, so the keyboard is
                // force-toggled instead.
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                manager.showSoftInput(focusView, 0);
            }
        } else if (focusView != null) {
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void focusAndShowKeyboard(final Activity activity, final View view) {
        if (view != null) {
            view.requestFocus();
        }

        // Unlike setSoftInputVisible, this needs a non-null activity because getMainLooper is
        // called on it directly.
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.isFocused()) {
                    setSoftInputVisible(activity, true);
                } else {
                    view.requestFocus();
                    setSoftInputVisible(activity, true);
                }
            }
        }, 200L);
    }
}
