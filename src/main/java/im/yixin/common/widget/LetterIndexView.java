/*
 * Draws a vertical strip of letters loaded from a string array and reports which letter the finger
 * is over. A down event marks touching; down and move events map the finger's y to a letter index
 * and call onLetterChanged; up or cancel clears the selection and calls onTouchReleased. After
 * each event the view redraws: the touch background is centred on the finger, then every letter is
 * painted, with the selected one in the touch color.
 */
package im.yixin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.common.R;

/**
 * 侧边字母索引条
 */
public final class LetterIndexView extends View {

    /**
     * Being static, the paint is shared by every instance, so initDimens in any instance sets the
     * text size for all; onDraw sets the color before each letter.
     */
    private static final Paint textPaint = new Paint();

    static {
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 点击索引变化事件监听器
     */
    public static interface OnTouchingLetterChangedListener {
        public void onTouchReleased();

        public void onLetterChanged(String letter);
    }

    private String[] letters = null;

    private OnTouchingLetterChangedListener listener; // 点击事件监听器
    private int selectedIndex = -1; // 被选择的索引位置
    private boolean touching; // 点击状态仅由touch时间内被使用

    private int normalColor; // 默认文字颜色
    private int touchColor; // 选中文字颜色
    private Drawable touchBackground; // 选中背景图片
    private float touchY; // 手指触摸位置

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray tas = context.obtainStyledAttributes(attrs, R.styleable.LetterIndexView, defStyle, 0);
        if (tas != null) {
            this.normalColor = tas.getColor(R.styleable.LetterIndexView_liv_textColor_normal, Color.BLACK);
            this.touchColor = tas.getColor(R.styleable.LetterIndexView_liv_textColor_touch, Color.WHITE);
            this.touchBackground = tas.getDrawable(R.styleable.LetterIndexView_liv_background_touch);
            tas.recycle();
        }
        // Bounds are fixed once at the intrinsic size, and onDraw moves the drawable by
        // translating the canvas instead.
        if (this.touchBackground != null) {
            this.touchBackground
                .setBounds(0, 0, this.touchBackground.getIntrinsicWidth(), this.touchBackground.getIntrinsicHeight());
        }
        setLetters(R.array.letters_fun_star_at_sharp_abc);
        initDimens();
    }

    /**
     * 设置尺寸参数
     */
    private void initDimens() {
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_9);
        textPaint.setTextSize(textSize);

        int leftRightPadding = getResources().getDimensionPixelSize(R.dimen.gap_6_dp);
        setPadding(leftRightPadding, 0, leftRightPadding, 0);
    }

    /**
     * 设置点击事件变更监听
     */
    public void setOnTouchingLetterChangedListener(final OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setLetters(int lettersResId) {
        letters = getResources().getStringArray(lettersResId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            updateSelection(event.getY());
            break;

        case MotionEvent.ACTION_MOVE:
            updateSelection(event.getY());
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            resetSelection();
            break;

        default:
            break;
        }
        invalidate();
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming here. Because super is never called, onTouchEvent and click handling never run.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to one text size plus both paddings; for example, a 27px text with
        // 18px padding on each side gives exactly 63px. The height follows the parent's spec.
        int textSize = (int) textPaint.getTextSize();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(textSize + getPaddingLeft() + getPaddingRight(),
            MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touching && touchBackground != null) {
            // Centres the drawable horizontally and on the finger's y. The halvings are integer
            // divisions done before the conversion to float.
            float x = getWidth() / 2 - touchBackground.getIntrinsicWidth() / 2;
            float y = touchY - touchBackground.getIntrinsicHeight() / 2;
            canvas.save();
            canvas.translate(x, y);
            touchBackground.draw(canvas);
            canvas.restore();
        }

        // Each letter gets an equal slice of the height, with its baseline one text size below the
        // slice's top.
        float itemHeight = (float) getHeight() / (float) letters.length;
        float itemWidth = getWidth();
        float my = textPaint.getTextSize();
        for (int i = 0; i < letters.length; ++i) {
            final float mx = itemWidth / 2f;
            if (i == selectedIndex) {
                textPaint.setColor(touchColor);
            } else {
                textPaint.setColor(normalColor);
            }
            canvas.drawText(letters[i], mx, i * itemHeight + my, textPaint);
        }
    }

    private void updateSelection(float y) {
        // 设置手指位置
        this.touchY = y;

        // 根据触摸位置显示对应字母
        if (touching && listener != null) {
            // Without a listener no index is chosen, so selectedIndex stays -1 and no letter is
            // highlighted.
            float height = getHeight();
            // Scales y into an index and clamps it, since a move can leave the view. For example,
            // 27 letters on a 540px view: y=100 gives 5, y=-30 gives 0, and y=600 gives 30, which
            // is clamped to 26.
            int index = (int) (y / height * letters.length);
            index = Math.max(index, 0);
            index = Math.min(index, letters.length - 1);
            String letter = letters[index];
            selectedIndex = index;
            listener.onLetterChanged(letter);
        }
    }

    private void resetSelection() {
        selectedIndex = -1;
        touching = false;
        // Makes the background transparent on every release before the listener is told.
        setBackgroundColor(0x00000000);
        refreshDrawableState();
        if (listener != null) {
            listener.onTouchReleased();
        }
    }
}
