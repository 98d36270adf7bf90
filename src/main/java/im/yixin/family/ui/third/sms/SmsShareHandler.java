/*
 * Maps share content onto SmsSender.send, so text and web-page shares open an SMS draft. Video and
 * image shares are left as empty methods and do nothing.
 */
package im.yixin.family.ui.third.sms;

import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.family.ui.third.share2.ImageShareData;
import im.yixin.family.ui.third.share2.ShareHandler;
import im.yixin.family.ui.third.share2.TextContent;
import im.yixin.family.ui.third.share2.VideoContent;
import im.yixin.family.ui.third.share2.WebPageContent;
import im.yixin.family.ui.third.share2.ShareLauncher.AppCredentials;

/**
 * 短信分享处理
 * 
 */

public class SmsShareHandler extends ShareHandler<SmsSender> {

    public SmsShareHandler(ThirdPlatform<SmsSender> thirdPlatform) {
        super(thirdPlatform);
    }

    /**
     * Left empty, so a video share over SMS does nothing and raises no ShareException.
     */
    @Override
    protected void shareVideo(VideoContent videoContent) {
    }

    @Override
    protected void shareWebPage(WebPageContent webPageContent) {
        // A web-page share is sent only when app credentials are attached. Without them the method
        // does nothing.
        AppCredentials credentials = webPageContent.getAppCredentials();
        if (credentials != null) {
            getApi().send(credentials.getAppSecret(), credentials.getAppId());
        }
    }

    @Override
    protected void shareImage(ImageShareData imageShareData) {
    }

    @Override
    protected void shareText(TextContent textContent) {
        // With credentials attached, their secret fills the body and their id fills the recipient.
        // Otherwise the text becomes the body and the subtitle becomes the recipient.
        AppCredentials credentials = textContent.getAppCredentials();
        if (credentials != null) {
            getApi().send(credentials.getAppSecret(), credentials.getAppId());
        } else {
            getApi().send(textContent.getText(), textContent.getSubtitle());
        }
    }

}
