/*
 * A plain data carrier for what a platform login returns, and it is Serializable. AuthHandler
 * passes it to listeners, and BaseAuthActivity hands it on to ActivityNavigator.startThirdAuth.
 * Its refreshToken is what AuthHandler sends when binding and what getId returns once a result is
 * stored.
 */
package im.yixin.family.ui.third.auth;

import java.io.Serializable;

public class AuthResult implements Serializable {

    private String userId;
    private String nickname;
    private String photoUrl;
    private int sex;
    private String accessToken;
    private String refreshToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
