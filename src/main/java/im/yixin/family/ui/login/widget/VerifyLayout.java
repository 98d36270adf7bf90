/*
 * Shows a horizontal row of four single-character EditText boxes for a verification code, with a
 * centered hint drawn beneath them. init inflates the boxes, tags each with its position, and
 * makes this layout their key and focus listener, with a CodeTextWatcher on each box. Typing moves
 * focus forward, the delete key clears the last filled box, and any touch focuses the next empty
 * box and shows the keyboard. A shared codeBuilder decides when focus jumps forward, and a
 * registered CodeWatcherListener hears when the first box gets text and when the last box is
 * filled.
 */
package im.yixin.family.ui.login.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.login.helper.InputMethodUtils;

/**
 * 验证码输入控件
 */
public class VerifyLayout extends LinearLayout implements View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Only dispatchTouchEvent reads this, handing it to InputMethodUtils to show the keyboard; it
     * stays null until setActivity is called.
     */
    private YXFBaseActivity activity;

    /**
     * 验证码位数
     */
    private final int codeLength = 4;
    private String hintText;
    /**
     * Read from the VerifyLayout styleable in init; with no attribute values the size falls back
     * to 16 px and the color to darker gray.
     */
    private int hintTextSize, hintColor;

    private Context context;
    /**
     * Reused by every onDraw call to paint the hint, so size and color are set again on each draw.
     */
    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always this layout itself; child lookups go through it.
     */
    private VerifyLayout rootLayout;

    private final int initialIndex = 1;

    public VerifyLayout(Context context) {
        super(context);
        init(context, null);
    }

    public VerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setActivity(YXFBaseActivity activity) {
        this.activity = activity;
    }

    private void init(Context context, AttributeSet attrs) {
        // LinearLayout skips onDraw by default; clearing this flag lets the hint under the boxes
        // be painted.
        this.setWillNotDraw(false);

        this.context = context;
        rootLayout = this;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerifyLayout);
        hintTextSize = a.getDimensionPixelSize(0, 16);
        hintColor = a.getColor(1, getResources().getColor(android.R.color.darker_gray));
        a.recycle();

        // Created before the boxes so every watcher finds it when text first changes.
        codeBuilder = new StringBuilder();

        // Boxes are added in order, so each child's position equals its tag and watcher index.
        for (int i = 0; i < codeLength; i++) addCodeBox(i);

        // Clearing and then requesting focus puts the cursor in the first box when the control
        // appears.
        EditText editText = (EditText) rootLayout.getChildAt(0);
        editText.clearFocus();
        editText.requestFocus();

        setHint(context.getString(R.string.verify_group_hint));
    }

    /**
     * 添加每一个输入框
     */
    private void addCodeBox(int index) {
        EditText child = (EditText) LayoutInflater.from(context).inflate(R.layout.verify_code_edittext_layout, this, false);
        // The last box gets no focus listener, because onFocusChange only forwards focus to a
        // following box.
        if (index != codeLength - 1)
            child.setOnFocusChangeListener(this);

        child.setOnKeyListener(this);
        child.setTag(index);
        // LengthFilter(1) caps each box at one character, which the watcher logic relies on.
        child.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        addView(child, index);
        // The watcher is attached after addView because its constructor looks the box up with
        // getChildAt(index); earlier, that lookup would find nothing.
        child.addTextChangedListener(new CodeTextWatcher(index));
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only key-down events are handled; key-up events pass through unconsumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return consumed;
        int id = event.getKeyCode();//这里的id号码表示按键值，如删除键
        // Delete is consumed here, so it always clears the last filled box whichever box has
        // focus. With boxes "1","2","","" it clears the second box and focuses it.
        if (id == KeyEvent.KEYCODE_DEL) {
            deleteLastChar();
            consumed = true;
        }

        return consumed;
    }

    /**
     * 删除上次光标所在的字符
     */
    private void deleteLastChar() {
        int index = getLastNoneEmptyIndex();
        // getLastNoneEmptyIndex returns -1 when every box is empty, and then delete does nothing.
        if (index >= 0) {
            EditText et = (EditText) rootLayout.getChildAt(index);
            et.setText("");
            et.requestFocus();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int index = getLastNoneEmptyIndex();
            // Moves one past the last filled box, but stays on the last box when all are filled.
            // No text gives -1+1 = 0; boxes 0..1 filled gives 2; all four filled stays 3.
            if (index != codeLength - 1) index++;
            InputMethodUtils.focusAndShowKeyboard(activity, rootLayout.getChildAt(index));
        }

        // Every touch is consumed here, so child boxes never get touches directly; focus moves
        // only through the code above.
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText edit = (EditText) v;

        if ((Integer) v.getTag() < codeLength - 1) {
            EditText next = (EditText) rootLayout.getChildAt((Integer) v.getTag() + 1);

            // A box that gains focus while already holding text passes focus to the next one, so
            // focus walks forward to the first empty box or the last box.
            if (hasFocus && !TextUtils.isEmpty(edit.getText()))
                next.requestFocus();
        }
    }

    @Override
    protected void onDraw(Canvas ca) {
        if (!TextUtils.isEmpty(hintText)) {

            Paint.FontMetrics fm = new Paint.FontMetrics();
            paint.setColor(hintColor);
            paint.setTextSize(hintTextSize);
            paint.getFontMetrics(fm);
            float textWidth = paint.measureText(hintText);

            // Centers the hint horizontally, shifted by the scroll offset; the baseline sits 8 dp
            // above the bottom edge.
            float x = (float) getScrollX() + getWidth() / 2 - textWidth / 2;
            float y = getHeight() - DensityUtil.dpToPx(8);

            ca.drawText(hintText, x, y, paint);
        }

        super.onDraw(ca);
    }

    /**
     * Holds at most one character and acts as a flag between watcher callbacks. beforeTextChanged
     * empties it, and onTextChanged refills it only when a non-last box receives a character. If
     * it is still empty, afterTextChanged keeps focus on the changed box.
     */
    private StringBuilder codeBuilder;
    private CodeWatcherListener watcherListener;

    public void setWatcherLister(CodeWatcherListener watcherListener) {
        this.watcherListener = watcherListener;
    }

    /**
     * onCodeEntered fires on each change that leaves the first box non-empty; onCodeComplete fires
     * on each change that leaves the last box non-empty.
     */
    public interface CodeWatcherListener {
        void onCodeEntered();

        void onCodeComplete();
    }

    public void clearCode() {
        // Each setText("") below also runs that box's watcher, which refocuses the cleared box.
        // Requesting focus on the first box afterwards puts the cursor back at the start.
        codeBuilder = new StringBuilder("");
        for (int i = 0; i < codeLength; i++) {
            EditText etCode = (EditText) rootLayout.getChildAt(i);

            if (etCode != null) {
                etCode.setText("");
            }

            etCode.clearFocus();
        }

        EditText edit = (EditText) rootLayout.getChildAt(0);
        edit.requestFocus();
        setHint(context.getString(R.string.verify_group_hint));
    }

    private int getLastNoneEmptyIndex() {
        int count = rootLayout.getChildCount();
        // Scans from the end and returns the highest index whose box has text, or -1 if all are
        // empty. Gaps are ignored: "1","","3","" gives 2.
        for (int i = count - 1; i > -1; i--) {
            EditText edit = (EditText) rootLayout.getChildAt(i);
            if (!TextUtils.isEmpty(edit.getText())) return i;
        }

        return -1;
    }

    class CodeTextWatcher implements TextWatcher {

        private int index = 0;
        private EditText editText;

        public CodeTextWatcher(int index) {
            this.index = index;
            // Works only because addCodeBox attaches the watcher after the box is added at this
            // index.
            editText = (EditText) rootLayout.getChildAt(index);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (codeBuilder.length() == 1) {
                codeBuilder.deleteCharAt(0);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (index < codeLength - 1) {

                EditText edit = (EditText) getChildAt(index + 1);

                // Typing "5" into box 0: beforeTextChanged has emptied the builder and the box now
                // has length 1. So "5" is stored and focus moves to box 1. A deletion leaves
                // length 0, so focus does not move.
                if (codeBuilder.length() == 0 && editText.length() == 1) {
                    codeBuilder.append(s);
                    editText.clearFocus();
                    edit.requestFocus();
                }
            }
        }

        public void afterTextChanged(Editable s) {

            // An empty builder means no forward jump happened, as after a deletion or an entry in
            // the last box, so focus stays on this box.
            if (codeBuilder.length() == 0) editText.requestFocus();

            /**---edittext change 回调---**/
            if (index == 0) {
                boolean validOperate = s.length() > 0;
                // The hint is hidden once the first box has text and shown again when it is
                // emptied.
                setHint(validOperate ? null : context.getString(R.string.verify_group_hint));
                if (validOperate && watcherListener != null) watcherListener.onCodeEntered();
            }
            /**---完整输入的回调---**/
            if (index == codeLength - 1) {
                if (s.length() > 0) {
                    // Focus is dropped from the last and first boxes before reporting completion.
                    editText.clearFocus();
                    ((EditText) getChildAt(0)).clearFocus();
                    if (watcherListener != null) watcherListener.onCodeComplete();
                }
            }
        }
    }

    public String getTextToString() {
        String type = "";
        int count = rootLayout.getChildCount();
        // Joins the boxes in order; empty boxes add nothing, so "1","","3","" returns "13" and the
        // result can be shorter than four characters.
        for (int i = 0; i < count; i++) {
            EditText child = (EditText) rootLayout.getChildAt(i);
            type = type + child.getText().toString();
        }

        return type;
    }

    Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message with what 1 carries the target box in arg1 and its character in obj. Each
            // step fills one box and schedules the next character 300 ms later.
            if (msg.what == 1) {
                int index = msg.arg1;
                char ch = (Character) msg.obj;

                setCharAt("" + ch, index);

                if (index < codeLength - 1) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = index + 1;
                    // Reads the next character from code, so code must be at least codeLength
                    // characters long for the chain to reach the last box.
                    message.obj = VerifyLayout.this.code.charAt(index + 1);
                    delayHandler.sendMessageDelayed(message, 300);
                }
            }
        }
    };

    /**
     * 设置每个框中的内容
     */
    private void setCharAt(String ch, int index) {
        if (index == codeLength - 1) {
            // Filling the last box cancels any pending what-1 messages, which ends the delayed
            // sequence.
            delayHandler.removeMessages(1);
        }

        EditText child = (EditText) rootLayout.getChildAt(index);

        if (child != null) {
            child.setText(ch);
            child.requestFocus();
        }
    }

    /**
     * 设置提示信息
     */
    public void setHint(CharSequence hint) {
        // A null hint clears the text; postInvalidate schedules the redraw that onDraw uses to
        // paint the new hint.
        this.hintText = hint == null ? null : hint.toString();
        postInvalidate();
    }

    /**
     * 设置hint的颜色
     */
    public void setHintColor(int color) {
        this.hintColor = color;
        postInvalidate();
    }

    /**
     * Source string that delayHandler reads one character per step.
     */
    private String code;
}
