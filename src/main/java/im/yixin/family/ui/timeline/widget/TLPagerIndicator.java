/*
 * Draws a centred row of dots, one per page, with the current page in colorCur and the rest in
 * colorNormal. State changes arrive only through the PagerTrigger from getTrigger, which keeps the
 * index below size and calls updateState to store it and redraw. The radius, colour and span
 * setters store values without redrawing, so they apply at the next draw.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 时间线页码指示器.
 */
public class TLPagerIndicator extends View {

    public interface PagerTrigger {
        void onPageChanged(int index, int size);
        void onCountChanged(int size);
    }

    private int currentPage;
    private int pageCount;
    private int radius = 4;
    private int colorNormal = Color.LTGRAY;
    private int colorCur = 0xFFFFCC11;
    private int span = 2;

    private Paint paint;

    private PagerTrigger trigger = new PagerTrigger() {
        @Override
        public void onPageChanged(int index, int size) {
            // Keeps the index in range; index 5 with size 3 becomes 2, and size 0 gives -1, which
            // onDraw skips since pageCount is then 0.
            if(index >= size) {
                index = size - 1;
            }
            updateState(index, size);
        }

        @Override
        public void onCountChanged(int size) {
            if(currentPage >= size) {
                currentPage = size - 1;
            }
            updateState(currentPage, size);
        }
    };

    public TLPagerIndicator(Context context) {
        super(context);
    }

    public TLPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TLPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateState(int index, int size) {
        currentPage = index;
        pageCount = size;
        invalidate();
    }

    public void setRadiusInPx(int radiusInPx) {
        this.radius = radiusInPx;
    }

    public void setColorNormal(int colorNormal) {
        this.colorNormal = colorNormal;
    }

    public void setColorCur(int colorCur) {
        this.colorCur = colorCur;
    }

    public void setSpanInPx(int spanInPx) {
        this.span = spanInPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn with no pages or with an index past the end.
        if(pageCount == 0 || currentPage >= pageCount) {
            return;
        }

        int rightX = getMeasuredWidth();
        int rightY = getMeasuredHeight();

        // Created lazily on the first draw that has pages and reused afterwards.
        if(paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        // Gives the x of the first dot's centre so the row is centred; width 100, radius 4, span 2
        // and 5 pages give a step of 10 and (100 - 40) >> 1 = 30, so centres run 30 to 70 around
        // 50.
        int margin = rightX - (radius * 2 + span) * (pageCount - 1);
        margin >>= 1;

        int centerY = rightY >> 1;
        for(int i = 0; i < pageCount; i++) {
            int color;
            if(i == currentPage) {
                color = colorCur;
            } else {
                color = colorNormal;
            }

            paint.setColor(color);
            canvas.drawCircle(margin + (i * (radius * 2 + span)), centerY, radius, paint);
        }
    }

    public PagerTrigger getTrigger() {
        return trigger;
    }
}
