/*
 * Base for a platform's share handler. share stores the payload and routes it by content type to
 * one of four abstract methods. The platform's reply comes back through onShareSuccess or
 * onShareFailed, which tell the optional state listener, then the payload's callback, then reset.
 * The callback step reads the payload stored by the latest share call. makeThumbnail gives
 * subclasses thumbnail bytes sized for a message.
 */
package im.yixin.family.ui.third.share2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import im.yixin.family.ui.third.share.PlatformHandler;
import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.media.GlideImageLoader;
import im.yixin.util.image.BitmapUtils;

import java.util.List;

public abstract class ShareHandler<API> extends PlatformHandler<API> implements ShareStateListener {

    private ShareData shareData;
    protected ShareStateListener listener;

    public ShareHandler(ThirdPlatform<API> platform) {
        super(platform);

    }

    public void share(ShareData shareData) throws ShareException {
        this.shareData = shareData;

        // Each type is cast to its payload class, so a payload's content type must match its
        // class, as ShareLauncher's factories arrange; a type with no case does nothing.
        switch (shareData.getShareType()) {
            case TEXT:
                shareText((TextContent) shareData);
                break;
            case IMAGE:
                shareImage((ImageShareData) shareData);
                break;
            case WEB_PAGE:
                shareWebPage((WebPageContent) shareData);
                break;
            case VIDEO:
                shareVideo((VideoContent) shareData);
                break;
            default:
                break;
        }
    }

    protected abstract void shareVideo(VideoContent content) throws ShareException;

    protected abstract void shareWebPage(WebPageContent content) throws ShareException;

    protected abstract void shareImage(ImageShareData content) throws ShareException;

    protected abstract void shareText(TextContent content) throws ShareException;

    public void setListener(ShareStateListener listener) {
        this.listener = listener;
    }

    /**
     * Default offers no items; ShareManager skips null lists when it builds the dialog's list.
     */
    public List<ShareItem> getShareItems(ShareLauncher.ContentType contentType) {
        return null;
    }

    /**
     * The message names the platform's channel; ShareTask's onError then shows the generic failure
     * toast.
     */
    protected void throwShareFailed() throws ShareException {
        throw new ShareException(getPlatform().getChannel() + " share failed");
    }

    /**
     * Order matters: the state listener hears first, then the payload's callback, and only then
     * does reset clear the listener.
     */
    @Override
    public void onShareSuccess() {
        if (listener != null) {
            listener.onShareSuccess();
        }
        notifyResult(true);
        reset();
    }

    @Override
    public void onShareFailed() {
        if (listener != null) {
            listener.onShareFailed();
        }
        notifyResult(false);
        reset();
    }

    private void notifyResult(boolean success) {
        if (shareData.getOnShareListener() != null) {
            shareData.getOnShareListener().onShareResult(success, shareData, getPlatform().getChannel());
        }
    }

    /**
     * Clears the state listener after the platform-level reset; the stored payload is kept.
     */
    @Override
    public void reset() {
        super.reset();
        listener = null;
    }

    /**
     * Picks the given bitmap, else the payload's thumbnail URL loaded at 150 by 150, else the
     * payload's thumbnail, which itself falls back to the default image. A URL load that yields
     * null also falls back to the payload's thumbnail.
     */
    protected byte[] makeThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            if (TextUtils.isEmpty(shareData.getThumbUrl())) {
                bitmap = shareData.getThumbnail();
            } else {
                bitmap = GlideImageLoader.loadBitmap(shareData.getThumbUrl(), 150, 150);
            }
        }
        if (bitmap == null) {
            bitmap = shareData.getThumbnail();
        }
        // The 22,500 limit is compared with getByteCount, a byte count: a 100 by 100 bitmap at 4
        // bytes per pixel is 40,000 bytes, above the limit, so it is passed to resizeBitmap with
        // 150 by 150.
        if (bitmap.getByteCount() > 150 * 150) {
            bitmap = GlideImageLoader.resizeBitmap(bitmap, 150, 150);
        }
        return BitmapUtils.toBytes(bitmap, false);
    }

}
