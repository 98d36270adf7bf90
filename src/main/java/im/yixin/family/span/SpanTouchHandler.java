/*
 * Callbacks a span receives from SpanMovementMethod as a touch presses it, releases it or clicks
 * it.
 */
package im.yixin.family.span;

import android.view.View;

public interface SpanTouchHandler {
    void onClick(View view);
    void release(View view);
    void press(View view);

}
