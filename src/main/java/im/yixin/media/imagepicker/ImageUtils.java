/*
 * Static helpers for the image picker: screen measurements for the status bar and grid columns, a
 * storage mount check, timestamped file names, and saving a picture to the gallery.
 * saveImageToGallery copies the file asynchronously through FileCopier and, on success, calls
 * scanMediaFile on the copy, reporting the outcome with toasts.
 */
package im.yixin.media.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import im.yixin.util.FileCopier;
import im.yixin.util.ToastUtils;
import im.yixin.family.storage.StorageHelper;
import im.yixin.media.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ================================================
 * Describe:图片工具类
 * ================================================
 */
public class ImageUtils {

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        try {
            // Looks up the platform's internal status_bar_height dimen by reflection; if anything
            // fails, the exception is caught and -1 is returned.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int statusBarHeightResId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            result = context.getResources().getDimensionPixelSize(statusBarHeightResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getColumnWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Dividing pixels by dpi gives the width in whole inches, which is used as the column
        // count with a floor of 4; for example, 1080 px at 480 dpi gives 2, which is raised to 4.
        int screenWidthDp = width / context.getResources().getDisplayMetrics().densityDpi;
        if (screenWidthDp < 4) {
            screenWidthDp = 4;
        }
        // Gaps are 2 dp truncated to whole pixels, one between each pair of columns: at density
        // 3.0 that is 6 px times 3 gaps, or 18 px, so each column is (1080 - 18) / 4 = 265 px.
        int totalSpace = (int) (2 * context.getResources().getDisplayMetrics().density) * (screenWidthDp - 1);
        int itemWidth = (width - totalSpace) / screenWidthDp;
        return itemWidth;
    }

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        // A read-only mount reports a different state, so it returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }


    /**
     * 在指定目录下创建以时间戳命名的图片文件
     */

    public static File createImageFile(File storageDir, String prefix, String suffix) {
        // Only the directory is created, not the file itself. Two calls in the same second with
        // the same prefix and suffix give the same name.
        if (!storageDir.exists() || !storageDir.isDirectory()) {
            storageDir.mkdirs();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        String filename = prefix + timeStamp + suffix;
        File imageFile = new File(storageDir, filename);
        return imageFile;
    }

    /**
     * 发送广播通知相册更新
     */
    public static void scanMediaFile(Context context, File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * 保存图片到系统相册
     */
    public static void saveImageToGallery(final Context context, File photoFile) {
        if (photoFile != null && photoFile.exists()) {
            // The picture directory is joined by plain concatenation, so it must end with a
            // separator; ".jpg" follows the full name, so photo.png is saved as photo.png.jpg.
            final String savePath = StorageHelper.getPictureDir() + photoFile.getName() + ".jpg";
            FileCopier.copyFileAsync(photoFile.getAbsolutePath(), savePath, new FileCopier.CopyCallback() {

                @Override
                public void onSuccess() {
                    // Has the media scanner index the copy. If that fails, the failure toast is
                    // shown even though the file was already copied.
                    try {
                        scanMediaFile(context, new File(savePath));
                        ToastUtils.showLong(context, context.getString(R.string.picture_save_to) + savePath);
                    } catch (Exception e) {
                        ToastUtils.showLong(context, context.getString(R.string.picture_save_fail));
                    }
                }

                @Override
                public void onFailure() {
                    ToastUtils.showLong(context, context.getString(R.string.picture_save_fail));
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
        } else {
            // A null or missing source gets the failure message at once, as a short toast.
            ToastUtils.showShort(context, context.getString(R.string.picture_save_fail));
        }
    }
}
