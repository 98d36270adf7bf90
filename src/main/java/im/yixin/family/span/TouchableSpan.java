/*
 * Clickable text span drawn without an underline, whose text background shows the pressed colour
 * while pressed and is transparent otherwise.
 */
package im.yixin.family.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 自定义ClickableSpan,并提供Touch事件
 */
public class TouchableSpan extends ClickableSpan implements SpanTouchHandler{

    private static int defaultColor = Color.TRANSPARENT;
    private int currentColor = defaultColor;
    private int pressedColor = 0;
    private int textColor = 0;


    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and underline. The underline is then removed, and a
        // non-zero textColor overrides the link colour.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // The stored colour only reaches the text on the next redraw, which is why the movement
        // method invalidates after press and release.
        ds.bgColor = currentColor;
        if (textColor != 0){
            ds.setColor(textColor);
        }
    }

    @Override
    public void onClick(View view) {
        currentColor = defaultColor;
    }

    @Override
    public void release(View view) {
        currentColor = defaultColor;
    }

    @Override
    public void press(View view) {
        currentColor = pressedColor;
    }
}
