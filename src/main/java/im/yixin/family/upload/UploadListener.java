package im.yixin.family.upload;

public interface UploadListener {

    void onStart();

    /**
     * uploaded is the amount sent so far, total the full size.
     */
    void onProgress(long uploaded, long total);

    void onSuccess(String url);

    void onFailure();

    void onCanceled();

}
