/*
 * Paints a line's background in a colour that switches between transparent and a given highlight
 * colour as the span is pressed and released. press and release only change the stored colour. The
 * next drawBackground call fills the line rectangle with that colour, so the view must be
 * invalidated for a change to appear.
 */
package im.yixin.family.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;
import android.util.Log;
import android.view.View;

/**
 * 一行的背景底色
 */
public class HighlightBackgroundSpan implements LineBackgroundSpan,SpanTouchHandler{
    private static int defaultColor = Color.TRANSPARENT;
    private int backgroundColor = defaultColor;
    private int highlightColor = 0;

    public HighlightBackgroundSpan(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
       // The paint is shared with the text drawing, so its colour is saved here and restored after
       // the fill.
       int currentColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRect(left,top,right,bottom,paint);
        paint.setColor(currentColor);
        Log.d("YXSpanBackgroundImpl",String.format("left:%d right:%d top:%d baseline:%d bottom:%d start:%d end:%d lnum:%d",left,right,top,baseline,bottom,start,end,lnum));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void release(View view) {
        backgroundColor = defaultColor;
    }

    @Override
    public void press(View view) {
        backgroundColor = highlightColor;
    }
}
