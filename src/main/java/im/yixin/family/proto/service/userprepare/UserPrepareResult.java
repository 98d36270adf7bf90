package im.yixin.family.proto.service.userprepare;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;

/**
 * Holds the server's PrepareCode plus the upgrade text, download URL, version, size and MD5 from
 * a prepare call.
 */
public class UserPrepareResult extends ErrorEvent {
    private User.UserPrepareResponse.PrepareCode prepareCode;
    private String content;
    private String url;
    private int version;
    private long size;
    private String md5;

    public UserPrepareResult(User.UserPrepareResponse.PrepareCode prepareCode, String content,
                             String url, int version, long size, String md5) {
        super(-2147024895);
        this.prepareCode = prepareCode;
        this.content = content;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }

    /**
     * On failure getPrepareCode, getContent, getUrl and getMd5 return null, and getVersion
     * returns 0.
     */
    public UserPrepareResult(Throwable cause) {
        super(-2147024895, cause);
    }

    public User.UserPrepareResponse.PrepareCode getPrepareCode() {
        return prepareCode;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }
}
