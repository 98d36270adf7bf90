/*
 * Adapts Glide's String-model URL loader so each nested subclass turns an image URL and a
 * requested size into a URL built by ThumbnailUrls. Glide calls getUrl when it resolves a String
 * model. buildUrl exposes the same computation so GlideLoaders can get the URL outside Glide. The
 * constructors are private, so only the nested subclasses can extend this class. Six of the eight
 * subclasses ignore the width and height passed in; only the two auto-width loaders read width,
 * and none of them reads height.
 */
package im.yixin.media.glide;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import im.yixin.util.display.DensityUtil;
import im.yixin.family.util.ThumbnailUrls.ThumbnailMode;

public abstract class ImageUrlLoader extends BaseGlideUrlLoader<String> {

    private ImageUrlLoader(Context context, int max) {
        // Subclasses that pass a maximum get a ModelCache limited to that many GlideUrl entries.
        super(context, getCache(max));
    }

    private ImageUrlLoader(Context context) {
        // Only the two auto-width loaders use this form, so no ModelCache is sized for them here.
        super(context);
    }

    private static ModelCache<String, GlideUrl> getCache(int max) {
        return new ModelCache<String, GlideUrl>(max);
    }

    public String buildUrl(String url, int width, int height) {
        return getUrl(url, width, height);
    }

    public static class NopUrlLoader extends ImageUrlLoader {
        public NopUrlLoader(Context context) {
            super(context, 20);
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            // The requested size has no effect; the URL comes back as given.
            return url;
        }
    }

    public static class AutoWidthCropLoader extends ImageUrlLoader {
        private int screenWidth;

        public AutoWidthCropLoader(Context context) {
            super(context);
            this.screenWidth = DensityUtil.getScreenWidth(context);
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            // Picks one of three square sides from the requested width. On a 1080 px screen the
            // base is 270: a width of 600 is above 540 and gets 1080, a width of 400 gets 540, and
            // 270 or less stays 270.
            int side = this.screenWidth >> 2;
            if (width > side * 2) {
                side = this.screenWidth;
            } else if (width > side) {
                side = side * 2;
            }

            return im.yixin.family.util.ThumbnailUrls.withThumbnailParams(ThumbnailMode.Crop, url, side, side);
        }
    }

    public static class AutoWidthNoCropLoader extends ImageUrlLoader {
        private int screenWidth;

        public AutoWidthNoCropLoader(Context context) {
            super(context);
            this.screenWidth = DensityUtil.getScreenWidth(context);
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            // Uses the same three-step side choice as AutoWidthCropLoader; only the ThumbnailMode
            // differs.
            int side = this.screenWidth >> 2;
            if (width > side * 2) {
                side = this.screenWidth;
            } else if (width > side) {
                side = side * 2;
            }

            return im.yixin.family.util.ThumbnailUrls.withThumbnailParams(ThumbnailMode.External, url, side, side);
        }
    }

    public static class ScreenWidthLoader extends ImageUrlLoader {

        private int fullWidth;

        public ScreenWidthLoader(Context context) {
            super(context, 100);
            // Read once here; because GlideLoaders keeps a single instance, later changes to the
            // screen width are not picked up.
            this.fullWidth = DensityUtil.getScreenWidth(context);
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            return im.yixin.family.util.ThumbnailUrls.getThumbnailUrl(url, this.fullWidth, this.fullWidth);
        }
    }

    public static class HalfScreenWidthLoader extends ImageUrlLoader {

        private int halfWidth;

        public HalfScreenWidthLoader(Context context) {
            super(context, 50);
            // Half of the screen width, rounded down by the shift, for example 1080 to 540.
            this.halfWidth = DensityUtil.getScreenWidth(context) >> 1;
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            return im.yixin.family.util.ThumbnailUrls.getThumbnailUrl(url, this.halfWidth, this.halfWidth);
        }
    }

    public static class QuarterScreenWidthLoader extends ImageUrlLoader {

        private int quarterWidth;

        public QuarterScreenWidthLoader(Context context) {
            super(context, 50);
            this.quarterWidth = DensityUtil.getScreenWidth(context) >> 2;
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            return im.yixin.family.util.ThumbnailUrls.getThumbnailUrl(url, this.quarterWidth, this.quarterWidth);
        }
    }

    public static class AvatarUrlLoader extends ImageUrlLoader {
        /**
         * The 120 dp size is fixed at class initialization. The requested size passed to getUrl is
         * ignored.
         */
        private static final int avatarWidth = DensityUtil.dpToPx(120);
        private static final int avatarHeight = DensityUtil.dpToPx(120);

        public AvatarUrlLoader(Context context) {
            super(context, 100);
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            return im.yixin.family.util.ThumbnailUrls.getThumbnailUrl(url, avatarWidth, avatarHeight);
        }
    }

    public static class VideoUrlLoader extends ImageUrlLoader {
        public VideoUrlLoader(Context context) {
            super(context, 10);
        }

        @Override
        protected String getUrl(String url, int width, int height) {
            // Returns a frame URL for the video whatever size is requested.
            return im.yixin.family.util.ThumbnailUrls.getFrameUrl(url);
        }
    }
}
