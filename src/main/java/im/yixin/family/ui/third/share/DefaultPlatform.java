/*
 * A partial ThirdPlatform that gives no app id or secret and reports itself as not enabled. For a
 * channel with auth support, AuthManager therefore shows the not-installed toast instead of
 * starting auth.
 */
package im.yixin.family.ui.third.share;

import android.content.Context;

public abstract class DefaultPlatform<API> extends ThirdPlatform<API> {

    public DefaultPlatform(Context context) {
        super(context);
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getAppSecret() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
