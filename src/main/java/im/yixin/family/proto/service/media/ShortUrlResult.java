/*
 * Short-URL result: success stores an id and a URL, read back by getUrl; the cause constructor
 * leaves getUrl returning null.
 */
package im.yixin.family.proto.service.media;

import im.yixin.family.proto.service.request.ErrorEvent;

public class ShortUrlResult extends ErrorEvent {
    private long id;
    private String url;

    public ShortUrlResult(long id, String url) {
        super(-2146959357);
        this.id = id;
        this.url = url;
    }

    public ShortUrlResult(Throwable cause) {
        super(-2146959357, cause);
    }

    public String getUrl() {
        return url;
    }
}
