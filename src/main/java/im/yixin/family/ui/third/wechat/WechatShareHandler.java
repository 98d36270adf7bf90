/*
 * Shares content to WeChat. Each share method wraps its content in the matching SDK media object,
 * and buildMessage adds the title, description and thumbnail. sendMessage then wraps the message
 * in a SendMessageToWX request tagged with a new session id and the chosen scene. If the SDK
 * refuses to send, throwShareFailed is called right away. The final outcome arrives later through
 * handleIntent and onResp, which report only on this handler's own transaction.
 */
package im.yixin.family.ui.third.wechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import im.yixin.family.R;
import im.yixin.family.ui.third.share2.ImageShareData;
import im.yixin.family.ui.third.share2.ShareData;
import im.yixin.family.ui.third.share2.ShareException;
import im.yixin.family.ui.third.share2.ShareHandler;
import im.yixin.family.ui.third.share2.ShareItem;
import im.yixin.family.ui.third.share2.ShareLauncher;
import im.yixin.family.ui.third.share2.ShareScene;
import im.yixin.family.ui.third.share2.TextContent;
import im.yixin.family.ui.third.share2.VideoContent;
import im.yixin.family.ui.third.share2.WebPageContent;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.media.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到微信
 * 
 */

public class WechatShareHandler extends ShareHandler<IWXAPI> implements IWXAPIEventHandler {

    public WechatShareHandler(ThirdPlatform<IWXAPI> thirdPlatform) {
        super(thirdPlatform);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return getApi().handleIntent(intent, this);
    }

    @Override
    public boolean isReady() {
        return getApi().isWXAppInstalled();
    }

    @Override
    public List<ShareItem> getShareItems(ShareLauncher.ContentType contentType) {
        // The content type is ignored: the chat-session and timeline entries are always both
        // offered. Each is tagged with this platform's channel and a scene that toScene later maps
        // to an SDK constant.
        List<ShareItem> items = new ArrayList<ShareItem>();
        ShareChannel channel = getPlatform().getChannel();
        items.add(new ShareItem(R.string.share_to_wechat_session, R.drawable.icon_share_wechat_session_selector, ShareScene.SESSION, channel));
        items.add(new ShareItem(R.string.share_to_wechat_timeline, R.drawable.icon_share_wechat_timeline_selector, ShareScene.TIMELINE, channel));
        return items;
    }

    @Override
    protected void shareVideo(VideoContent video) throws ShareException {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = video.getUrl();
        // The same URL also fills the low-bandwidth field.
        videoObject.videoLowBandUrl = video.getUrl();
        this.sendMessage(buildMessage(videoObject, video, null), video);
    }

    @Override
    protected void shareWebPage(WebPageContent webPageContent) throws ShareException {
        WXWebpageObject webObject = new WXWebpageObject(webPageContent.getUrl());
        this.sendMessage(buildMessage(webObject, webPageContent, null), webPageContent);
    }

    @Override
    protected void shareImage(ImageShareData imageShareData) throws ShareException {
        // Sources are tried in this order: bitmap, raw bytes, URL, local path. Only the first one
        // present is used, even if loading it yields no image.
        Bitmap image = null;
        if (imageShareData.getBitmap() != null) {
            image = imageShareData.getBitmap();
        } else if (imageShareData.getBitmapBytes() != null) {
            byte[] bytes = imageShareData.getBitmapBytes();
            // decodeByteArray returns null for bytes it cannot decode, which leads to the failure
            // check below.
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else if (!TextUtils.isEmpty(imageShareData.getImageUrl())) {
            image = GlideImageLoader.loadBitmap(imageShareData.getImageUrl());
        } else if (!TextUtils.isEmpty(imageShareData.getLocalPath())) {
            image = GlideImageLoader.loadBitmap(imageShareData.getLocalPath());
        }
        if (image == null) {
            throwShareFailed();
            return;
        }
        WXImageObject imageObject = new WXImageObject(image);
        // The thumbnail is always scaled to 150 by 150 whatever the aspect ratio, so a 300x600
        // image is squashed. The true flag turns on filtering while scaling.
        Bitmap thumb = Bitmap.createScaledBitmap(image, 150, 150, true);
        this.sendMessage(buildMessage(imageObject, imageShareData, thumb), imageShareData);
    }

    @Override
    protected void shareText(TextContent textContent) throws ShareException {
        WXTextObject textObject = new WXTextObject();
        textObject.text = textContent.getText();
        WXMediaMessage msg = buildMessage(textObject, textContent, null);
        // For text shares, the text itself replaces the description that buildMessage took from
        // the share data.
        msg.description = textContent.getText();
        this.sendMessage(msg, textContent);
    }

    private WXMediaMessage buildMessage(WXMediaMessage.IMediaObject mediaObject, ShareData shareData, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = mediaObject;
        message.title = shareData.getTitle();
        message.description = shareData.getDescription();
        // Only image shares pass a thumbnail; video, web-page and text shares pass null here.
        message.thumbData = makeThumbnail(thumb);
        return message;
    }

    private SendMessageToWX.Req buildRequest(WXMediaMessage message, ShareData shareData) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = toScene(shareData.getScene());
        // This session id is the value that matchesSession checks in onResp.
        req.transaction = newSessionId();
        return req;
    }

    private int toScene(ShareScene scene) {
        // Only TIMELINE maps to the timeline. Every other scene, including null, goes to a chat
        // session.
        if (scene == ShareScene.TIMELINE) {
            return SendMessageToWX.Req.WXSceneTimeline;
        }
        return SendMessageToWX.Req.WXSceneSession;
    }

    private void sendMessage(WXMediaMessage message, ShareData shareData) throws ShareException {
        SendMessageToWX.Req req = buildRequest(message, shareData);
        // When sendReq returns false, the share fails at once instead of waiting for onResp.
        if (!getApi().sendReq(req)) {
            throwShareFailed();
        }
    }

    /**
     * Requests that start from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Only responses whose transaction this handler issued are handled; ERR_OK calls onShareSuccess
     * and every other code calls onShareFailed.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (matchesSession(baseResp.transaction)) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    onShareSuccess();
                    break;
                default:
                    onShareFailed();
                    break;
            }
        }
    }

}
