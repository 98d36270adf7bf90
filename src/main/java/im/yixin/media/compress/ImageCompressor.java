package im.yixin.media.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.yixin.app.AppDelegate;
import im.yixin.util.display.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes small JPEG copies of pictures.
 */
public class ImageCompressor {

    /**
     * Writes a JPEG copy of the picture, sampled down while it still covers width x height dp, to
     * the app's cache, and returns the copy's path. If the picture can't be read or written, the
     * source path comes back.
     */
    public static String compressToFile(File source, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int minWidth = DensityUtil.dpToPx(width);
        int minHeight = DensityUtil.dpToPx(height);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= minWidth && options.outHeight / (sample * 2) >= minHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source.getAbsolutePath();
        }
        File target = new File(AppDelegate.getAppContext().getCacheDir(), "compressed_" + source.getName() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
                return source.getAbsolutePath();
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return source.getAbsolutePath();
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
