package im.yixin.family.upload;

public interface UploadListener {

    void onStart();

    /**
     * status is the amount uploaded so far, total the full size.
     */
    void onProgress(long status, long total);

    void onSuccess(String url);

    void onFailure();

    void onCanceled();

}
