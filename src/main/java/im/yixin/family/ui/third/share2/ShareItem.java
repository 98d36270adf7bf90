package im.yixin.family.ui.third.share2;

import im.yixin.family.ui.third.share.ShareChannel;

/**
 * One cell of the share grid: its label and icon, and the channel and scene a tap shares to.
 */
public class ShareItem {

    private final int name;
    private final int icon;
    private final ShareScene scene;
    private final ShareChannel channel;

    public ShareItem(int name, int icon, ShareScene scene, ShareChannel channel) {
        this.name = name;
        this.icon = icon;
        this.scene = scene;
        this.channel = channel;
    }

    /**
     * String resource of the label.
     */
    public int getName() {
        return name;
    }

    /**
     * Drawable resource of the icon.
     */
    public int getIcon() {
        return icon;
    }

    public ShareScene getScene() {
        return scene;
    }

    public ShareChannel getChannel() {
        return channel;
    }
}
