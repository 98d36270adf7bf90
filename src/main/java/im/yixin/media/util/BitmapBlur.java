package im.yixin.media.util;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps in software.
 */
public class BitmapBlur {

    /**
     * Returns a blurred copy: a box blur of the given radius, run three times across and down,
     * which comes close to a gaussian blur. The source is left as it is.
     */
    public static Bitmap stackBlur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction, from src into
     * dst.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // The running sums start with the window around the first pixel, edges clamped.
            for (int i = -radius; i <= radius; i++) {
                int c = src[index(line, clamp(i, length), w, horizontal)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            int size = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
