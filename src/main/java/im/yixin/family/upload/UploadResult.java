/*
 * Outcome of NosUploader.upload: a success flag and a URL, which stay false and "" until set.
 */
package im.yixin.family.upload;

public class UploadResult {

    private String url;

    private boolean success;

    public UploadResult() {
        this.url = "";
        this.success = false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
