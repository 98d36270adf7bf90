/*
 * Share payload for a video, tagged with the VIDEO content type, exposing a video URL and a cover
 * image URL.
 */
package im.yixin.family.ui.third.share2;

public class VideoContent extends ShareData {
    private String url;
    private String coverUrl;
    public VideoContent() {
        super(ShareLauncher.ContentType.VIDEO);
    }

    public String getUrl() {
        return url;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
}
