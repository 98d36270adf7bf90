/*
 * Keeps the image view square: after normal measuring, it sets both sides to the size given by the
 * width spec.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec's size is used whatever its mode, so a width spec of 120 gives a 120 by 120
        // view.
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(sizeWidth, sizeWidth);
    }
}
