/*
 * Builds each frame from two offscreen ARGB bitmaps and hands the result to a LayerPainter:
 * setSize allocates the bitmaps, canvases and paints, so draw must come after it. Each draw clears
 * both bitmaps, lets the painter fill the mask bitmap and the content bitmap, blends content into
 * mask with DST_IN, then passes the mask bitmap to the painter to put on the real canvas.
 */
package im.yixin.family.ui.common.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MaskedLayer {
    private Canvas maskCanvas;
    private Canvas contentCanvas;
    private Bitmap maskBitmap;
    private Bitmap contentBitmap;
    private Paint maskPaint;
    private Paint clearPaint;
    private int width;
    private int height;
    private LayerPainter painter;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        contentCanvas = new Canvas(contentBitmap);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN scales destination pixels by the source alpha, so only the overlay's alpha
        // matters here, not its colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void clearLayers() {
        // CLEAR sets every pixel to transparent, so the previous frame's base and overlay do not
        // carry into this one.
        maskCanvas.drawPaint(clearPaint);
        contentCanvas.drawPaint(clearPaint);
    }

    private void drawBase() {
        if (painter != null) {
            painter.drawBackground(maskCanvas);
        }
    }

    private void drawOverlay() {
        if (painter != null) {
            painter.drawProgress(contentCanvas);
        }
    }

    // keeps the base only where the overlay has been drawn
    private void composeMask() {
        maskCanvas.drawBitmap(contentBitmap, 0, 0, maskPaint);
    }

    private void drawContent(Canvas canvas) {
        if (painter != null) {
            painter.drawMasked(canvas, maskBitmap);
        }
    }

    public void setPainter(LayerPainter painter) {
        this.painter = painter;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Without a painter nothing reaches the given canvas, though the bitmaps are still cleared and
     * composed.
     */
    public void draw(Canvas canvas) {
        clearLayers();
        drawBase();
        drawOverlay();
        composeMask();
        drawContent(canvas);
    }

    public interface LayerPainter {
        void drawBackground(Canvas canvas);
        void drawProgress(Canvas canvas);
        void drawMasked(Canvas canvas, Bitmap mask);
    }
}
