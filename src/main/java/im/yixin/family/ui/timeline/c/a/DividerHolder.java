/*
 * Holders implementing this paint their own dividers: draw runs before the items, drawOver on top
 * of them.
 */
package im.yixin.family.ui.timeline.c.a;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface DividerHolder {

    void drawOver(Canvas c, Drawable divider);

    void draw(Canvas c, Drawable divider);
}
