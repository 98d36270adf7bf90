/*
 * Names one file to upload by its path and content type. equals and hashCode compare both fields
 * and treat two nulls as equal, so NosUploader can use this value as a map key.
 */
package im.yixin.family.upload;

public class UploadInfo {

    private String filePath;

    private String contentType;

    public UploadInfo(String filePath, String contentType) {
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadInfo)) return false;

        UploadInfo that = (UploadInfo) o;

        if (getFilePath() != null ? !getFilePath().equals(that.getFilePath()) : that.getFilePath() != null)
            return false;
        // Equal only when the content types also match, e.g. the same path with "txt/txt" and
        // another type counts as two files.
        return !(getContentType() != null ? !getContentType().equals(that.getContentType()) : that.getContentType() != null);

    }

    @Override
    public int hashCode() {
        int result = getFilePath() != null ? getFilePath().hashCode() : 0;
        result = 31 * result + (getContentType() != null ? getContentType().hashCode() : 0);
        return result;
    }
}
