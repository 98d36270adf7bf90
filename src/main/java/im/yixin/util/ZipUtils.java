package im.yixin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive helpers.
 */
public class ZipUtils {

    /**
     * Writes the files into a new zip archive at zipPath, each as an entry named by its file name.
     */
    public static void zip(List<String> filePaths, String zipPath) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            for (String path : filePaths) {
                File file = new File(path);
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream is = new FileInputStream(file);
                try {
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        zos.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
        }
    }
}
