/*
 * Registers SMS as a share channel. Its API object is an SmsSender built through the overridable
 * newSmsSender factory, and shares go through an SmsShareHandler bound to this channel.
 */
package im.yixin.family.ui.third.sms;

import android.content.Context;

import im.yixin.family.ui.third.share.DefaultPlatform;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share2.ShareHandler;

/**
 * 第三方短信服务
 * 
 */

public class SmsChannel extends DefaultPlatform {

    public SmsChannel(Context context) {
        super(context);
    }

    @Override
    protected Object createApi(Context context) {
        return newSmsSender(context);
    }

    /**
     * Subclasses can override this to supply a different sender. Whatever it returns becomes the
     * API object that the share handler reads through getApi.
     */
    protected SmsSender newSmsSender(Context context) {
        return new SmsSender();
    }

    @Override
    public ShareChannel getChannel() {
        return ShareChannel.SMS;
    }

    @Override
    protected ShareHandler createShareHandler() {
        return new SmsShareHandler(this);
    }

}
