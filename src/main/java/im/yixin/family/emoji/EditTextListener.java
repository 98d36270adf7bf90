package im.yixin.family.emoji;

import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Types the emoji panel's keys into an editor: an emoji replaces the selection, delete acts like
 * the soft keyboard's delete key.
 */
public class EditTextListener implements InputListener {

    private final EditText editText;

    public EditTextListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onInput(CharSequence text) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    @Override
    public void onDelete() {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}
