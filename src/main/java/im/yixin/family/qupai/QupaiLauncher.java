/*
 * Static entry point for video recording. getDelegate creates one DefaultQupaiDelegate on first
 * use and caches it, since isAvailable always returns true. launch goes to the delegate's launch,
 * and dispatch, called by QupaiEntryActivity, goes to tryRecord. QupaiResult reads a recorder
 * result Intent as a FileInfo, taking the path, thumbnails and duration from the edit result
 * bundle and the add time and location from the extras.
 */
package im.yixin.family.qupai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.QupaiUtil;

import im.yixin.util.FileUtil;
import im.yixin.family.media.FileInfo;
import im.yixin.geo.model.LocationResult;

public class QupaiLauncher {
    public interface QupaiDelegate {
        void launch(Activity activity, Bundle args);

        boolean tryRecord(Activity activity, Bundle args);
    }

    private static QupaiDelegate delegate;

    public static boolean isAvailable(Activity activity) {
        return true;
    }

    public static void launchDefault(Activity activity) {
        launch(activity, null);
    }

    public static void launch(Activity activity, Bundle args) {
        QupaiDelegate mDelegate = getDelegate(activity);
        if (mDelegate != null) {
            mDelegate.launch(activity, args);
        }
    }

    /**
     * The result only says a delegate exists; tryRecord's own return value is not passed on.
     */
    static boolean dispatch(Activity activity, Bundle args) {
        QupaiDelegate mDelegate = getDelegate(activity);
        boolean hit = false;
        if (mDelegate != null) {
            hit = true;
            mDelegate.tryRecord(activity, args);
        }
        return hit;
    }

    private static QupaiDelegate getDelegate(Activity activity) {
        if (delegate != null) {
            return delegate;
        }
        if (!QupaiLauncher.isAvailable(activity)) {
            return null;
        }

        delegate = new DefaultQupaiDelegate();
        return delegate;
    }

    /**
     * The same three codes that QupaiEntryActivity.onActivityResult forwards.
     */
    public static boolean isRequestCode(int requestCode) {
        return requestCode == 12900 || requestCode == 12901 //
                || requestCode == 65288;
    }

    public static class QupaiResult implements FileInfo {
        private final Bundle resultBundle, extras;

        /**
         * extras may be null and is checked before each read; resultBundle is used directly by
         * getPath, getThumbnails and getDuration, so the result must carry the edit result bundle.
         */
        public QupaiResult(Intent resultData) {
            this.resultBundle = resultData.getBundleExtra("qupai.edit.result");
            this.extras = QupaiUtil.getYXBundle(resultData);
        }

        @Override
        public String getPath() {
            return resultBundle.getString("path");
        }

        @Override
        public long getAddTime() {
            return extras != null ? extras.getLong("addTime") : 0;
        }

        @Override
        public String getMimeType() {
            // TODO should not hardcoded
            return "video/mp4";
        }

        /**
         * 获取拍摄的位置
         */
        public LocationResult getLocation() {
            return extras != null ? (LocationResult) extras.getSerializable("location") : null;
        }

        /**
         * 获取录制视频的文件大小
         */
        @Override
        public long getSize() {
            // Measured from the file at getPath on each call, not cached.
            return FileUtil.getFileSize(getPath());
        }

        /**
         * 获取录制视频的宽高，宽度
         */
        @Override
        public int getWidth() {
            return 480;
        }

        /**
         * 获取录制视频的宽高，高度
         */
        @Override
        public int getHeight() {
            return 480;
        }

        /**
         * 获取本次录制的视频的缩略图文件路径
         */
        public String[] getThumbnails() {
            return resultBundle.getStringArray("thumbnail");
        }

        public String getThumbnail(int index) {
            String[] thumbs = getThumbnails();
            // Null when there are no thumbnails or the index is at or past the end; with one
            // thumbnail, index 0 returns it and index 1 returns null.
            return thumbs == null || index >= thumbs.length ? null : thumbs[index];
        }

        /**
         * 获取本次录制的视频的时长
         */
        @Override
        public long getDuration() {
            // Returns the "duration" value, in ms like a picked video's.
            // Integer division truncates: 2,999,999 gives 2999.
            return resultBundle.getLong("duration") / 1000L;
        }
    }
}
