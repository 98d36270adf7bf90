package im.yixin.media;

import com.bumptech.glide.Glide;

import im.yixin.app.AppDelegate;

/**
 * Process-wide image cache controls.
 */
public class ImageLoaderHelper {

    /**
     * Drops the images held in memory. Call on the main thread.
     */
    public static void clearMemory() {
        Glide.get(AppDelegate.getAppContext()).clearMemory();
    }
}
