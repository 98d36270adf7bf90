/*
 * Yixin share handler. Each content type is turned into the matching SDK message data and wrapped
 * in a message with the payload's title, description and a thumbnail. The message is put in a send
 * request with the scene and a fresh session id and sent through the SDK, and a rejected send
 * throws ShareException. The platform's reply comes back through handleIntent and onResp, where a
 * matching transaction is reported to the base class as success or failure.
 */
package im.yixin.family.ui.third.yixin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import im.yixin.family.R;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share.ThirdPlatform;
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
import im.yixin.media.GlideImageLoader;
import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.util.ArrayList;
import java.util.List;

public class YixinShare extends ShareHandler<IYXAPI> implements IYXAPICallbackEventHandler {

    public YixinShare(ThirdPlatform<IYXAPI> platform) {
        super(platform);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return getApi().handleIntent(intent, this);
    }

    @Override
    public boolean isReady() {
        // Readiness is only whether the Yixin app is installed; ShareTask treats not-ready as an
        // auth error and shows the not-installed notice.
        return getApi().isYXAppInstalled();
    }

    @Override
    public List<ShareItem> getShareItems(ShareLauncher.ContentType contentType) {
        // Same two items for every content type; the scene on each item later picks session or
        // timeline in buildRequest.
        List<ShareItem> list = new ArrayList<>();
        ShareChannel channel = getPlatform().getChannel();
        list.add(new ShareItem(R.string.share_to_yixin_session, R.drawable.icon_share_yixin_session_selector, ShareScene.SESSION, channel));
        list.add(new ShareItem(R.string.share_to_yixin_timeline, R.drawable.icon_share_yixin_timeline_selector, ShareScene.TIMELINE, channel));
        return list;
    }

    @Override
    protected void shareVideo(VideoContent content) throws ShareException {
        YXVideoMessageData videoData = new YXVideoMessageData();

        // The normal video URL also serves as the low-band URL.
        videoData.videoUrl = content.getUrl();
        videoData.videoLowBandUrl = content.getUrl();
        // Passing null makes makeThumbnail use the payload's thumbnail URL or its thumbnail.
        YXMessage message = buildMessage(videoData, content, null);
        sendMessage(message, content);
    }

    @Override
    protected void shareWebPage(WebPageContent content) throws ShareException {
        YXWebPageMessageData webPageData = new YXWebPageMessageData(content.getUrl());
        YXMessage message = buildMessage(webPageData, content, null);
        sendMessage(message, content);
    }

    @Override
    protected void shareImage(ImageShareData content) throws ShareException {
        // Sources are tried in order: held bitmap, encoded bytes, image URL, then local path; the
        // first branch whose source is present is used.
        Bitmap bitmap = null;
        if (content.getBitmap() != null) {
            bitmap = content.getBitmap();
        } else if (content.getBitmapBytes() != null) {
            byte[] bitmapBytes = content.getBitmapBytes();
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
            bitmap = GlideImageLoader.loadBitmap(content.getImageUrl());
        } else if (!TextUtils.isEmpty(content.getLocalPath())) {
            bitmap = GlideImageLoader.loadBitmap(content.getLocalPath());
        }
        if (bitmap == null) {
            // throwShareFailed always throws, so nothing below runs without a bitmap.
            throwShareFailed();
            return;
        }
        YXImageMessageData imageData = new YXImageMessageData(bitmap);
        // The thumbnail is the image scaled to exactly 150 by 150 regardless of aspect ratio. At 4
        // bytes per pixel that is 90,000 bytes, over makeThumbnail's 22,500 limit, so it is passed
        // to resizeBitmap as well.
        YXMessage message = buildMessage(imageData, content, Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        sendMessage(message, content);
    }

    @Override
    protected void shareText(TextContent content) throws ShareException {
        YXTextMessageData textData = new YXTextMessageData();
        textData.text = content.getText();
        YXMessage message = buildMessage(textData, content, null);
        sendMessage(message, content);
    }

    private YXMessage buildMessage(YXMessage.YXMessageData messageData, ShareData shareData, Bitmap thumbBitmap) {
        YXMessage message = new YXMessage(messageData);
        message.title = shareData.getTitle();
        message.description = shareData.getDescription();
        // makeThumbnail reads the payload stored by share, so messages must be built inside a
        // share call.
        message.thumbData = makeThumbnail(thumbBitmap);
        return message;
    }

    private BaseReq buildRequest(YXMessage message, ShareData shareData) {
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.message = message;
        // Scene 1 for timeline; 0 for session or an unset scene.
        req.scene = shareData.getScene() == ShareScene.TIMELINE ? 1 : 0;
        // A new session id per send; onResp drops replies whose transaction doesn't match it.
        req.transaction = newSessionId();
        return req;
    }

    private void sendMessage(YXMessage message, ShareData shareData) throws ShareException {
        BaseReq req = buildRequest(message, shareData);
        // False from the SDK means the request was not sent; it becomes a ShareException, which
        // ShareTask reports with the failure toast.
        boolean result = getApi().sendRequest(req);
        if (!result) {
            throwShareFailed();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (matchesSession(baseResp.transaction)) {
            // errCode 0 is success; every other code is reported as failure.
            switch (baseResp.errCode) {
                case 0:
                    onShareSuccess();
                    break;
                default:
                    onShareFailed();
                    break;
            }
        }
    }

}
