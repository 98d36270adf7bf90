/*
 * Returns a file's length in bytes, or 0 when the path is null, empty or names no existing file.
 */
package im.yixin.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static long getFileSize(String path) {
        long size = 0L;

        if (TextUtils.isEmpty(path)) {
            return size;
        }

        final File file = new File(path);
        if (file.exists()) {
            size = file.length();
        }

        return size;
    }

}
