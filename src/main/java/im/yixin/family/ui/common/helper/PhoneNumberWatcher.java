/*
 * Formats a phone number EditText as the user types and keeps the cursor close to where it was,
 * forwarding each callback to an optional delegate watcher. onTextChanged records whether the last
 * edit removed characters, and afterTextChanged uses that flag to move the cursor past positions
 * 4, 9 and 14. So that its own setText does not re-enter it, the watcher detaches itself before
 * rewriting the text and attaches itself again afterwards.
 */
package im.yixin.family.ui.common.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import im.yixin.util.phone.PhoneFormatUtils;

/**
 * 方便逐个移动的电话输入Watcher
 */
public class PhoneNumberWatcher implements TextWatcher {

    private EditText editText;
    private TextWatcher delegate;

    /**
     * True when the last change removed more characters than it inserted; for example, one
     * backspace gives before=1 and count=0.
     */
    boolean deleting = false;

    public PhoneNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setDelegate(TextWatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        deleting = count < before;
        if (this.delegate != null) {
            this.delegate.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (this.delegate != null) {
            this.delegate.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text skips formatting and leaves any error in place, but the delegate is still
        // notified.
        if (s.length() == 0) {
            if (this.delegate != null) {
                this.delegate.afterTextChanged(this.editText.getText());
            }
            return;
        }

        this.editText.setError(null);

        String input = s.toString();
        // Already formatted text is not rewritten, which also stops the repeat pass after this
        // watcher's own setText.
        if (PhoneFormatUtils.isFormatted(input)) {
            if (this.delegate != null) {
                this.delegate.afterTextChanged(this.editText.getText());
            }
            return;
        }
        // Detached so the setText below does not call this method again.
        this.editText.removeTextChangedListener(this);

        int cursorPosition = this.editText.getSelectionEnd();
        String fullString = PhoneFormatUtils.removeSeparators(input);
        // Digits past the 17th are dropped before formatting.
        if (fullString.length() > 17) {
            fullString = fullString.substring(0, 17);
        }
        String resultString = PhoneFormatUtils.format(fullString);

        // A cursor at 0, as after text set from code, is moved to the end.
        if (cursorPosition == 0) {
            cursorPosition = resultString.length();
        } else if (cursorPosition == 4 || cursorPosition == 9 || cursorPosition == 14) {
            cursorPosition += deleting ? -1 : 1;
        } else if (s.length() < 20 && !(cursorPosition == 13 || cursorPosition == 3 || cursorPosition == 8)){
            cursorPosition = resultString.length() - s.length() + cursorPosition;
        }

        // 如果新的文本长度小于旧的，光标可能会超界
        if (cursorPosition > resultString.length()) {
            cursorPosition = resultString.length();
        }
        if (cursorPosition < 0) {
            cursorPosition = 0;
        }
        this.editText.setText(resultString);

        // 可能在setText 的时候会去触发操作，导致光标超界
        int position = Math.min(cursorPosition, this.editText.getText().length());
        this.editText.setSelection(position);

        this.editText.addTextChangedListener(this);

        if (this.delegate != null) {
            this.delegate.afterTextChanged(this.editText.getText());
        }
    }
}
