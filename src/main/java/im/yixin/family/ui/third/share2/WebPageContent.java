/*
 * Share payload for a web page, tagged with the WEB_PAGE content type; setUrl returns this so it
 * can be chained.
 */
package im.yixin.family.ui.third.share2;

public class WebPageContent extends ShareData {
    String url;

    public WebPageContent() {
        super(ShareLauncher.ContentType.WEB_PAGE);
    }

    public String getUrl() {
        return url;
    }

    public WebPageContent setUrl(String url) {
        this.url = url;
        return this;
    }
}
