/*
 * Base for share payloads: callers fill in title, description, thumbnail, scene, callback and
 * credentials through chained setters. The payload is then either shown in the dialog with show,
 * which later sets the activity and scene from the clicked item, or passed to ShareManager
 * directly with shareTo. The platform handler reads the fields back when it builds its message.
 */
package im.yixin.family.ui.third.share2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import im.yixin.app.AppDelegate;
import im.yixin.family.R;
import im.yixin.family.ui.third.share.ShareChannel;

import java.lang.ref.WeakReference;

public abstract class ShareData {

    /**
     * Weak so a queued share does not keep an activity alive; getActivity returns null when this
     * was never set or has been cleared, which turns off ShareTask's progress message and
     * not-installed notice.
     */
    WeakReference<Activity> activityRef;
    ShareLauncher.ContentType shareType;
    ShareScene scene;
    String title;
    String description;
    Bitmap thumbnail;
    String thumbUrl;
    ShareLauncher.ShareCallback onShareListener;
    ShareLauncher.AppCredentials appCredentials;

    public ShareData(ShareLauncher.ContentType shareType) {
        this.shareType = shareType;
    }

    public void shareTo(ShareChannel channel) {
        ShareManager.getInstance().shareByPlatform(this, channel);
    }

    /**
     * The name picks both the channel and the scene through ShareManager, replacing any scene
     * already set.
     */
    public void shareTo(String channel) {
        ShareManager.getInstance().shareByName(this, channel);
    }

    Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public ShareData setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        return this;
    }

    public ShareLauncher.ContentType getShareType() {
        return shareType;
    }

    public ShareScene getScene() {
        return scene;
    }

    public ShareData setScene(ShareScene scene) {
        this.scene = scene;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ShareData setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Falls back to a bundled default image that is decoded again on every call, so makeThumbnail
     * gets that image whenever no thumbnail was set.
     */
    public Bitmap getThumbnail() {
        return thumbnail == null ? BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(),   R.mipmap.icon_share_default_thum) : thumbnail;
    }

    public ShareData setThumbnail(Bitmap thumb) {
        thumbnail = thumb;
        return this;
    }

    public ShareData setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public ShareLauncher.ShareCallback getOnShareListener() {
        return onShareListener;
    }

    public ShareData setOnShareListener(ShareLauncher.ShareCallback listener) {
        onShareListener = listener;
        return this;
    }

    public ShareLauncher.AppCredentials getAppCredentials() {
        return appCredentials;
    }

    public ShareData setAppCredentials(ShareLauncher.AppCredentials credentials) {
        appCredentials = credentials;
        return this;
    }

    /**
     * Base rule: a thumbnail is wanted only when a thumbnail URL is set. ShareTask uses this, with
     * the activity and handler readiness, to show a progress message and wait before sharing.
     */
    protected boolean isThumbRequired() {
        return !TextUtils.isEmpty(thumbUrl);
    }

    public void show(Activity activity) {
        ShareLauncher.showShareDialog(activity, this);
    }

}
