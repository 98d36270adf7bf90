/*
 * Turns touch events on a TextView into press, click and release calls on the span under the
 * finger. A TouchableSpan at the touched offset is tried before a HighlightBackgroundSpan, and
 * only the first span of each kind is used. pressedSpan remembers the span pressed on ACTION_DOWN.
 * While it is set, an event where neither span at the offset is that span falls through and
 * releases it, so moving off the span never clicks another one.
 */
package im.yixin.family.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * SpanMovementMethod ClickableSpan需要此方法
 */
public class SpanMovementMethod extends BaseMovementMethod {

    /**
     * A single shared instance, so pressedSpan state is shared by every TextView that uses
     * getInstance.
     */
    private static SpanMovementMethod instance;

    public static SpanMovementMethod getInstance() {

        if (instance == null) {
            instance = new SpanMovementMethod();
        }

        return instance;
    }

    /**
     * The span that received ACTION_DOWN and has not yet been released; null when nothing is
     * pressed.
     */
    private SpanTouchHandler pressedSpan;

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getActionMasked();
        boolean handled = false;
        // A cancelled gesture releases whatever is pressed without firing a click.
        if (action == MotionEvent.ACTION_CANCEL) {
            release(widget);
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and then adding
            // scroll. For example, touch y 120 with top padding 20 and scrollY 300 gives layout y
            // 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Positions outside the text map to the nearest line and offset rather than failing.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            TouchableSpan[] links = buffer.getSpans(off, off, TouchableSpan.class);
            if (links.length > 0) {
                final SpanTouchHandler handler = links[0];
                // A span other than the pressed one does not take the event; it falls through to
                // the checks below.
                if (pressedSpan == null || pressedSpan == handler) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            pressedSpan = handler;
                            handler.press(widget);
                            handled = true;
                            widget.invalidate();
                            handled = true;
                            break;
                        // The click fires even when no DOWN was seen, since pressedSpan may be
                        // null here. release clears any recorded span, and the handler's own
                        // release then resets its colour.
                        case MotionEvent.ACTION_UP:
                            handler.onClick(widget);
                            release(widget);
                            handler.release(widget);
                            handled = true;
                            widget.invalidate();
                            break;
                        // Moves and other actions over the same span are consumed without changing
                        // any state.
                        default:
                            handled = true;
                            break;
                    }
                    return handled;
                }
            }

            // Handles line-background spans the same way, reached only when no TouchableSpan took
            // the event.
            HighlightBackgroundSpan[] backgroundSpans = buffer.getSpans(off, off, HighlightBackgroundSpan.class);
            if (backgroundSpans.length > 0) {
                final SpanTouchHandler handler = backgroundSpans[0];
                if (pressedSpan == null || pressedSpan == handler) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            pressedSpan = handler;
                            handler.press(widget);
                            handled = true;
                            widget.invalidate();
                            handled = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            handler.onClick(widget);
                            release(widget);
                            handler.release(widget);
                            handled = true;
                            widget.invalidate();
                            break;
                        default:
                            handled = true;
                            break;
                    }
                    return handled;

                }
            }

            // A touch over no eligible span clears the selection, releases the pressed span and
            // reports the event as unhandled.
            Selection.removeSelection(buffer);

            release(widget);
            handled = false;
        }

        return handled;
    }

    /**
     * Resets the pressed span, redraws the view and clears the record; it does nothing when no
     * span is pressed.
     */
    private void release(View widget) {
        if (pressedSpan != null) {
            pressedSpan.release(widget);
            widget.invalidate();
            pressedSpan = null;
        }
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // No selection is kept when the text is attached, matching canSelectArbitrarily returning
        // false.
        Selection.removeSelection(text);
    }
}
