/*
 * Resolves the app's storage and library directories from a Context and publishes them in static
 * fields for other code to read. init must run before those fields are used; until then they are
 * null. Any exception inside init is printed and stops the remaining assignments, so later fields
 * keep their previous values.
 */
package im.yixin.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public final class AppPaths {

    public static String dataDir;

    public static String nativeLibDir;

    /**
     * @see Context#getCacheDir()
     */
    public static String cacheDir;

    /**
     * App 私有文件存储目录
     */
    public static String libDir;

    /**
     * App私有缓存目录
     */
    public static String privateCacheDir;

    /**
     * App 将会使用的dex目录
     */
    public static String dexDir;

    @TargetApi(9)
    public static void init(Context context, String processSuffix) {

        try {
            // Set first because the cache fallback below is built from it.
            dataDir = context.getApplicationInfo().dataDir;
            if (TextUtils.isEmpty(dataDir)) {
                dataDir = "/data/data/" + context.getPackageName();
            }

            // 原生库目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
            } else {
                try {
                    nativeLibDir = context.getApplicationInfo().dataDir + "/lib";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When the platform reports no cache directory, one is derived as dataDir + "/cache"
            // and created if missing.
            if (context.getCacheDir() == null) {
                cacheDir = dataDir + "/cache";

                File cacheFile = new File(cacheDir);
                if (!cacheFile.exists()) {
                    cacheFile.mkdir();
                }
            } else {
                cacheDir = context.getCacheDir().getAbsolutePath();
            }

            // Context.getDir creates the named private directory if it does not exist yet.
            libDir = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            privateCacheDir = context.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath();

            dexDir = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
