/*
 * Stand-in for the NOS upload SDK: starts uploads. Each file is sent by HTTP PUT to
 * http://<host>/<bucket>/<object>, where <host> (host:port) is the system property
 * "nos.upload.host".
 */
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Entry point of the upload SDK.
 */
public class WanAccelerator {

    /** System property holding the upload host as host:port. */
    static final String HOST_PROPERTY = "nos.upload.host";

    private static volatile AcceleratorConf conf = new AcceleratorConf();

    /**
     * Sets the configuration used by later uploads.
     */
    public static void setConf(AcceleratorConf conf) {
        WanAccelerator.conf = conf;
    }

    /**
     * Starts uploading {@code file} to the bucket and object of {@code object} on a worker thread
     * and returns at once. The callback gets a new upload context, progress, then exactly one
     * result, on the main thread. {@code uploadContext} (a stored context to resume) is accepted but each upload
     * starts over.
     *
     * @throws InvalidParameterException if the file, bucket, object name or token is missing
     */
    public static UploadTaskExecutor putFileByHttp(final Context context, final File file, final Object fileParam,
            String uploadContext, final WanNOSObject object, final Callback callback)
            throws InvalidParameterException {
        if (file == null || !file.isFile()) {
            throw new InvalidParameterException("file missing: " + file);
        }
        if (object == null || isEmpty(object.bucketName) || isEmpty(object.objectName)) {
            throw new InvalidParameterException("bucket or object name missing");
        }
        if (isEmpty(object.uploadToken)) {
            throw new InvalidParameterException("upload token missing");
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onUploadContextCreate(fileParam, object.objectName, UUID.randomUUID().toString());
                final CallRet ret = new CallRet(fileParam);
                final boolean uploaded = upload(file, fileParam, object, callback);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploaded) {
                            callback.onSuccess(ret);
                        } else {
                            callback.onFailure(ret);
                        }
                    }
                });
            }
        }, "nos-upload");
        worker.setDaemon(true);
        worker.start();
        return new UploadTaskExecutor();
    }

    /**
     * Sends the file and reports progress; returns true when the server answered 2xx.
     */
    private static boolean upload(File file, Object fileParam, WanNOSObject object, Callback callback) {
        String host = System.getProperty(HOST_PROPERTY);
        if (isEmpty(host)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + host + "/" + object.bucketName + "/" + object.objectName);
            long total = file.length();
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("x-nos-token", object.uploadToken);
            if (object.contentType != null) {
                conn.setRequestProperty("Content-Type", object.contentType);
            }
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProcess(fileParam, done, total);
                }
                if (done == 0) {
                    callback.onProcess(fileParam, 0, total);
                }
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
