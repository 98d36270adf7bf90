/*
 * Shows, toggles, hides and queries the soft keyboard for a given view through the system
 * InputMethodManager.
 */
package im.yixin.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    /**
     * 显示软键盘
     */
    public static void showKeyboard(View v) {
        if (v != null) {
            // The view takes focus first so the keyboard attaches to it.
            v.requestFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }

    public static void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles only when the view is not yet the active input target.
        if (!imm.isActive(view)) {
            view.requestFocus();
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Clears focus first so the view stops being the active input target.
            v.clearFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Reports whether the view is the active input target, not whether the keyboard is visible.
     */
    public static boolean isKeyboardShown(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive(view);
    }

}
