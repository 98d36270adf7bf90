/*
 * Adds a clear icon at the right end of an edit field and empties the field when the icon is
 * tapped. The icon shows only while the field is focused and holds text. The widget registers
 * itself as its own touch, focus and text listener. The public listener setters are overridden to
 * store the caller's listeners, which it calls after its own handling, so its own registration
 * stays in place.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.family.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    private Drawable clearIcon;

    private OnFocusChangeListener focusListener;
    private OnTouchListener touchListener;

    public ClearEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        // The drawable comes from the first attribute of the ClearEditText styleable, falling back
        // to the default selector.
        int resId = a.getResourceId(0, R.drawable.ic_clear_text_selector);
        a.recycle();

        clearIcon = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        // The drawable's visible flag is what onTouch checks, so it must stay in step with whether
        // the icon is attached.
        clearIcon.setVisible(visible, false);
        Drawable[] cmpDrawables = getCompoundDrawables();
        setCompoundDrawables(cmpDrawables[0], cmpDrawables[1], visible ? clearIcon : null, cmpDrawables[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        touchListener = onTouchListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // Hit test on the icon strip: with width 600, right padding 20, drawable padding 10 and a
        // 40-wide icon, x must lie between 530 and 580, exclusive.
        if (clearIcon.isVisible() && x > getWidth() - getCompoundDrawablePadding() - clearIcon.getIntrinsicWidth() - getPaddingRight()
                && x < (getWidth() - getPaddingRight())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in that strip is consumed, and only ACTION_UP clears the text; clearing
            // also hides the icon through onTextChanged.
            return true;
        }

        return touchListener != null && touchListener.onTouch(v, event);
    }


    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
