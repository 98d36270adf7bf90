/*
 * Keyboard page for the system soft keyboard. Activating shows the input method for the wrapped
 * EditText, deactivating hides it, and showing builds nothing.
 */
package im.yixin.family.keyboard;

import android.widget.EditText;

import im.yixin.util.InputMethodUtil;

public class EditTextKeyboard extends KeyboardPage {
    private EditText editText;

    public EditTextKeyboard(EditText editText) {
        this.editText = editText;
    }

    @Override
    protected void onShow() {

    }

    @Override
    public void onActivate() {
        InputMethodUtil.showKeyboard(editText);
    }

    @Override
    public void onDeactivate() {
        InputMethodUtil.hideKeyboard(editText);
    }

    @Override
    public int getKeyboardId() {
        // KeyboardManager stores pages under this id, so it must differ from other pages' ids
        // (InputPanelKeyboard uses 1).
        return 0;
    }
}
