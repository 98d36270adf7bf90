/*
 * Callbacks for a download's start, byte progress, success and failure.
 */
package im.yixin.family.download;

/**
 * Download listener interface
 */
public interface DownloadListener {
    void onProgress(long bytesRead, long contentLength);

    void onStart();

    void onFinish();

    void onFailed();
}
