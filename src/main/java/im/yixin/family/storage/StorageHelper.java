/*
 * Caches app-specific external directories for logs, thumbnails, APKs and movies and refreshes
 * them on media broadcasts. Each getter returns null unless the cached storage state allows the
 * access it asks for: read-only storage still serves getLogDir, but every writable getter returns
 * null. AppFiles and FileDirs build paths under AppPaths.dataDir instead, and getPictureDir builds
 * a path in public external storage. init must run before any cached getter returns a path.
 */
package im.yixin.family.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import im.yixin.app.AppPaths;

import java.io.File;

public final class StorageHelper {
    /**
     * Starts as unavailable, so every cached-directory getter returns null until init
     * has run.
     */
    private static StorageState storageState = StorageState.unavailable;

    /**
     * Registers a receiver so that each media broadcast re-runs initDirs, then
     * runs initDirs once now. Each call registers another receiver.
     */
    public static final void init(Context context) {
        BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initDirs(context);
            }
        };
        context.registerReceiver(mediaReceiver, createMediaFilter());
        initDirs(context);
    }

    private static void initDirs(Context context) {
        // The state is read first because getDirectory consults it; while storage is unavailable
        // every cached directory becomes null.
        storageState = queryStorageState();
        LogDir.init(context);
        ThumbDir.init(context);
        ApkDir.init(context);
        MovieDir.init(context);
    }

    private static String getAppRoot(Context context) {
        return AppPaths.dataDir;
    }

    private static String getDirectory(Context context, String localDir) {
        if (isStorageUsable(false)) {
            // Takes the first non-null entry, since entries for volumes that cannot be used are
            // null. Example: [null, X] gives X's path; all nulls or a null array give null.
            File[] files = ContextCompat.getExternalFilesDirs(context, localDir);
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        return file.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    private static boolean isStorageUsable(boolean writable) {
        // true asks for writable storage only; false accepts readable or writable. Example: with
        // read-only storage, getLogDir returns the path but getCrashDir returns null.
        return writable ? storageState == StorageState.writable : storageState != StorageState.unavailable;
    }


    public static final class LogDir {
        private static String logDir;

        private static void init(Context context) {
            logDir = getDirectory(context, "log");
        }

        private static String getLogDir(boolean writable) {
            if (logDir != null && isStorageUsable(writable)) {
                return logDir;
            }
            return null;
        }

        public static String getLogDir() {
            return logDir != null && isStorageUsable(false) ? logDir : null;
        }

        /**
         * Crash, upload and temp all share the log directory but need writable storage.
         */
        public static String getCrashDir() {
            return getLogDir(true);
        }

        public static String getUploadDir() {
            return getLogDir(true);
        }

        public static String getTempDir() {
            return getLogDir(true);
        }
    }


    public static final class AppFiles {
        public static String getAppFile(Context context, String folderName) {
            return new File(getAppRoot(context), folderName).getAbsolutePath();
        }
    }

    public static final class FileDirs {
        public static String getFile(Context context, String dirName, String fileName) {
            // Creates the folder if needed and returns null when it still does not exist; the
            // two-argument overload below builds the path without creating anything.
            String dir = ensureDir(context, dirName);
            return TextUtils.isEmpty(dir) ? null : new File(dir, fileName).getAbsolutePath();
        }

        public static String getFile(Context context, String dirName) {
            return new File(getAppRoot(context), dirName).getAbsolutePath();
        }

        private static String ensureDir(Context context, String dirName) {
            File dir = new File(getAppRoot(context), dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Checked again because mkdirs can fail without throwing.
            return dir.exists() ? dir.getAbsolutePath() : null;
        }
    }

    public static final class ThumbDir {
        private static String thumbDir;

        private static void init(Context context) {
            thumbDir = getDirectory(context, "thumb");
        }

        public static String getThumbDir() {
            // Requires writable storage, unlike getLogDir.
            return thumbDir != null && isStorageUsable(true) ? thumbDir : null;
        }
    }

    public static final class ApkDir{
        private static String apkDir;
        
        private static void init(Context context) {
            apkDir = getDirectory(context, "apk");
        }
    
        private static String getApkDir(boolean writable) {
            // ApkDir and MovieDir follow the same pattern; their public getters always ask for
            // writable storage.
            return apkDir != null && isStorageUsable(writable) ? apkDir : null;
        }
        
        public static String getApkDir() {
            return getApkDir(true);
        }
    }

    public static final class MovieDir {
        private static String movieDir;

        private static void init(Context context) {
            movieDir = getDirectory(context, "movie");
        }

        private static String getMovieDir(boolean writable) {
            return movieDir != null && isStorageUsable(writable) ? movieDir : null;
        }

        public static String getMovieDir() {
            return getMovieDir(true);
        }
    }

    private static IntentFilter createMediaFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        return filter;
    }

    private static StorageState queryStorageState() {
        // MEDIA_MOUNTED maps to writable, MEDIA_MOUNTED_READ_ONLY to readable, and every other
        // status to unavailable.
        final String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return StorageState.writable;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            return StorageState.readable;
        }

        return StorageState.unavailable;
    }

    public static String getPictureDir() {
        // SDK levels above 7 use the public Pictures folder, lower ones DCIM; the result ends in a
        // slash, is not created here and does not consult storageState.
        if (Build.VERSION.SDK_INT > 7) {
            return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/xiaotuanyuan/";
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/xiaotuanyuan/";
        }
    }

    private static enum StorageState {
        unavailable, readable, writable,
    }
}
