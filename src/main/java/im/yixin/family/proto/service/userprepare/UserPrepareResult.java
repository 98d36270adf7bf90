package im.yixin.family.proto.service.userprepare;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;

/**
 * Holds the server's PrepareCode plus the account, region, retry count, expiry time and hint from
 * a prepare call.
 */
public class UserPrepareResult extends ErrorEvent {
    private User.UserPrepareResponse.PrepareCode prepareCode;
    private String account;
    private String region;
    private int retryCount;
    private long expireTime;
    private String hint;

    public UserPrepareResult(User.UserPrepareResponse.PrepareCode prepareCode, String account,
                             String region, int retryCount, long expireTime, String hint) {
        super(-2147024895);
        this.prepareCode = prepareCode;
        this.account = account;
        this.region = region;
        this.retryCount = retryCount;
        this.expireTime = expireTime;
        this.hint = hint;
    }

    /**
     * On failure getPrepareCode, getAccount, getRegion and getHint return null, and getRetryCount
     * returns 0.
     */
    public UserPrepareResult(Throwable cause) {
        super(-2147024895, cause);
    }

    public User.UserPrepareResponse.PrepareCode getPrepareCode() {
        return prepareCode;
    }

    public String getAccount() {
        return account;
    }

    public String getRegion() {
        return region;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getHint() {
        return hint;
    }
}
