/*
 * An ImageView whose size, after normal ImageView measuring, is reshaped to a width:height ratio
 * read from XML attributes.
 */
package im.yixin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import im.yixin.common.R;

public class RatioImage extends ImageView {
    private float ratioWidth, ratioHeight;

    private int standard;

    public RatioImage(Context context) {
        this(context, null);
    }

    public RatioImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray tas = context.obtainStyledAttributes(attrs, R.styleable.RatioImage, defStyleAttr, 0);
        if (tas != null) {
            ratioWidth = tas.getFloat(R.styleable.RatioImage_ri_ratio_width, 1.0f);
            ratioHeight = tas.getFloat(R.styleable.RatioImage_ri_ratio_height, 1.0f);
            standard = tas.getInt(R.styleable.RatioImage_ri_standard, 0);
            tas.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // A standard of 0 keeps the measured width, 1 keeps the height, and any other value keeps
        // both. For example, a 16:9 ratio with width 320 gives height 320/16*9 = 180; the defaults
        // of 1:1 and 0 make the view square to its width.
        switch (standard) {
        case 0: // 宽度为标准
            height = (int) (width / ratioWidth * ratioHeight);
            break;
        case 1: // 高度为标准
            width = (int) (height / ratioHeight * ratioWidth);
            break;
        }
        // 调整尺寸
        setMeasuredDimension(width, height);
    }
}
