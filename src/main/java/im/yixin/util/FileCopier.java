/*
 * Copies one file to another path, either on the calling thread through copyFile or in an
 * AsyncTask that reports the outcome on the main thread. copyFile returns the source length on
 * success and -1 on any failure or cancellation. The async path turns that value into onSuccess or
 * onFailure. createFile prepares the destination and makes any missing parent directories. The
 * same CopyCallback is polled for cancellation between chunks.
 */
package im.yixin.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件拷贝
 */
public class FileCopier {

    /**
     * Copy file async.
     *
     * @param from     source file path
     * @param to       dest file path
     * @param callback callback for copy status
     */
    public static void copyFileAsync(final String from, final String to, final CopyCallback callback) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {
                // Runs off the main thread, so the callback's isCancelled is called from here.
                return copyFile(from, to, callback);
            }

            @Override
            protected void onPostExecute(Long ret) {
                if (callback == null) {
                    return;
                }

                // Any value other than -1 counts as success, including 0 for an empty source or
                // the length returned when both paths are equal.
                if (ret != -1) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }

    /**
     * copy file sync
     */
    public static long copyFile(String from, String to, CopyCallback callback) {
        long totalSize = -1L;

        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return totalSize;
        }

        final File fromFile = new File(from);
        if (!fromFile.exists()) {
            return totalSize;
        }

        // Identical path strings need no copy, so the source length is returned directly.
        if (from.equals(to)) {
            return fromFile.length();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(fromFile).getChannel();
            final File toFile = createFile(to);
            if (toFile == null) {
                return totalSize;
            }
            outChannel = new FileOutputStream(toFile).getChannel();
            // Copies in 4096-byte chunks: flip exposes the bytes just read for writing, and clear
            // readies the buffer for the next read.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
            while (inChannel.read(buffer) != -1) {
                buffer.flip();
                outChannel.write(buffer);

                buffer.clear();

                // Cancellation is checked after each chunk and returns -1, leaving the destination
                // holding only the chunks written so far.
                if (callback != null && callback.isCancelled()) {
                    return totalSize;
                }
            }

            // The result is the source file's length.
            totalSize = fromFile.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed on every return path, including the early returns inside
            // the try.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }

                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return totalSize;
    }

    /**
     * Create file.
     *
     * @param filePath the file to be opened or created.
     * @return the file, or <code>null</code> if the path is empty or the file could not be created
     */
    public static File createFile(String filePath) {
        File file = null;

        if (TextUtils.isEmpty(filePath)) {
            return file;
        }

        File newFile = new File(filePath);
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }

        try {
            // createNewFile does nothing if the file already exists, so an existing destination is
            // reused and overwritten by the copy.
            newFile.createNewFile();
            file = newFile;
        } catch (IOException e) {
            if (newFile != null && newFile.exists()) {
                newFile.delete();
            }
        }

        return file;
    }

    /**
     * Callback for copy status.
     */
    public interface CopyCallback {
        /**
         * Copy task has successful.
         */
        void onSuccess();

        /**
         * Copy task has failed.
         */
        void onFailure();

        /**
         * @return <code>true</code> if task is cancelled.
         */
        boolean isCancelled();
    }
}
