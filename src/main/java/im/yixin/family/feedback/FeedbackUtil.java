/*
 * Prepares and clears the app's log folder for feedback. zipLogs deletes any old temp.zip, lets
 * collectLogFiles pick the files and zips them into temp.zip in the same folder. It returns that
 * path, or null when no log folder is set. collectLogFiles keeps named and crash files and at most
 * the four newest other files changed in the last day, and it deletes the older visible ones as it
 * goes. clearLogs deletes every file in the folder, guarded by the LogCleanState flag.
 */
package im.yixin.family.feedback;

import android.text.TextUtils;
import android.util.Log;

import im.yixin.util.ZipUtils;
import im.yixin.family.app.LogCleanState;
import im.yixin.family.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedbackUtil {
    /**
     * Static, so every caller shares it; zipFiles holds it while it deletes and writes the zip, so
     * two zips to one path don't overlap.
     */
    private static Object lock = new Object();
    /**
     * File names that are always zipped, whatever their age.
     */
    private Set<String> keepFiles;

    private FeedbackUtil() {
        keepFiles = new HashSet<>();
        keepFiles.add("AppErrorLog.log");
    }

    private static volatile FeedbackUtil instance = null;

    /**
     * Double-checked locking on the volatile field, so at most one instance is built even when
     * threads race here.
     */
    public static FeedbackUtil getInstance() {
        if (instance == null) {
            synchronized (FeedbackUtil.class) {
                if (instance == null) {
                    instance = new FeedbackUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Exceptions from ZipUtils.zip propagate; FeedbackRequest catches and prints them.
     */
    public String zipLogs() throws Exception {
        String logDir = StorageHelper.LogDir.getLogDir();
        String path = null;
        if (!TextUtils.isEmpty(logDir)) {
            // The zip lives inside the folder it collects, e.g. "<logDir>/temp.zip".
            File collectFile = new File(logDir, "temp.zip");
            if (collectFile.exists()) {
                collectFile.delete();
            }
            List<String> fileList = collectLogFiles();
            zipFiles(fileList, collectFile.getAbsolutePath());
            path = collectFile.getAbsolutePath();
        }

        return path;
    }

    private List<String> collectLogFiles() {
        List<String> fileList = null;
        // This local shadows the field: it holds absolute paths of files to keep, while
        // this.keepFiles holds bare names.
        Set<String> keepFiles = null;
        Map<String, Long> filePathList = new HashMap<>();
        String logDir = StorageHelper.LogDir.getLogDir();
        if (!TextUtils.isEmpty(logDir)) {
            keepFiles = new HashSet<>();
            String path = null;
            File dir = new File(logDir);
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable folder, which leaves only an
            // empty list.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        if (this.keepFiles.contains(file.getName())) {
                            path = file.getAbsolutePath();
                            keepFiles.add(path);
                        } else if (file.getName().endsWith(".crashlog") || file.getName().endsWith(".dmp")) {
                            path = file.getAbsolutePath();
                            keepFiles.add(path);
                        } else if (!file.isHidden()) {
                            long modifyTime = file.lastModified();
                            long currentTime = System.currentTimeMillis();
                            // 24*60*60*1000 is 86,400,000 ms, one day: a file changed 2 hours ago
                            // is a candidate, one changed 25 hours ago is deleted. temp.zip always
                            // takes the delete branch.
                            if (currentTime - modifyTime < 24 * 60 * 60 * 1000 && !file.getName().equals("temp.zip")) {
                                filePathList.put(file.getAbsolutePath(), modifyTime);
                            } else {
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }

                    }
                }
            }

            fileList = new ArrayList<>();

            if (filePathList.size() > 0) {
                List<Map.Entry<String, Long>> sortedLogFiles =
                        new ArrayList<Map.Entry<String, Long>>(filePathList.entrySet());
                Collections.sort(sortedLogFiles, new Comparator<Map.Entry<String, Long>>() {
                    public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                        // Sorts by the decimal text of each time, e.g. "1700000000000" before
                        // "1700000005000", so the last entries are the newest.
                        return (o1.getValue().toString().compareTo(o2.getValue().toString()));
                    }
                });
                if (sortedLogFiles.size() <= 4) {
                    for (Map.Entry<String, Long> entry : sortedLogFiles) {
                        fileList.add(entry.getKey());
                        Log.d("FeedbackUtil", entry.getKey());
                    }
                } else {
                    // With six candidates i runs from 2 to 5, taking the four newest.
                    for (int i = sortedLogFiles.size() - 4; i < sortedLogFiles.size(); i++) {
                        fileList.add(sortedLogFiles.get(i).getKey());
                        Log.d("FeedbackUtil", sortedLogFiles.get(i).getKey());
                    }
                }
            }

            // Kept files go after the recent logs; being from a set, each kept path appears once.
            fileList.addAll(keepFiles);
        }

        // Null only when the log folder path is empty; zipLogs checks the same path before
        // calling.
        return fileList;
    }

    private void zipFiles(List<String> fileList, String zipName) throws Exception {
        synchronized (lock) {
            File zipFile = new File(zipName);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            ZipUtils.zip(fileList, zipName);
        }
    }

    /**
     * Deletes every entry directly in the folder, including AppErrorLog.log, crash files and
     * temp.zip. File.delete does not remove a folder that still has contents.
     */
    public static void clearLogs() {
        String logDir = StorageHelper.LogDir.getLogDir();
        if (!TextUtils.isEmpty(logDir)) {
            // If a clean is already marked as running, this call does nothing.
            if (!LogCleanState.isCleaning()) {
                try {
                    LogCleanState.setCleaning(true);
                    File dir = new File(logDir);
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.exists()) {
                                try {
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } finally {
                    // Resets the flag even if a listing or delete throws.
                    LogCleanState.setCleaning(false);
                }
            }
        }
    }
}
