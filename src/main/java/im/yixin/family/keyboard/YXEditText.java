/*
 * EditText that lets one outside listener see key events before the input method does. onKeyPreIme
 * runs the default handling first and then the listener, and it reports the event as handled if
 * either one claimed it.
 */
package im.yixin.family.keyboard;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class YXEditText extends AppCompatEditText {
    public YXEditText(Context context) {
        super(context);
        initView();
    }

    public YXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyPreIme(keyCode, event);

        if (keyPreImeListener != null) {
            // The non-short-circuit OR calls the listener even when the superclass already handled
            // the key.
            handled |= keyPreImeListener.onKeyPreIme(keyCode, event);
        }

        return handled;
    }

    /**
     * Holds a single listener: setting a new one replaces the old one, and null turns the hook
     * off.
     */
    private KeyPreImeListener keyPreImeListener;

    public interface KeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

}
