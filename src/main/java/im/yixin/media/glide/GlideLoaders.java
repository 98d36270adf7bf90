/*
 * Maps each LoaderType to one lazily created ImageUrlLoader kept in a static field, so all callers
 * share one instance per type for the life of the process. getLoader builds that loader from the
 * application context on first request. loadUrl then passes a URL and a size through the loader's
 * buildUrl to get the rewritten URL. Each loader reads the screen width once when it is built, so
 * the width seen on the first request for a type stays in use afterwards.
 */
package im.yixin.media.glide;

import android.content.Context;

import im.yixin.util.display.DensityUtil;

public class GlideLoaders {
    private static ImageUrlLoader nopLoader;
    private static ImageUrlLoader autoWidthNoCropLoader;
    private static ImageUrlLoader autoWidthCropLoader;
    private static ImageUrlLoader quarterScreenWidthLoader;
    private static ImageUrlLoader halfScreenWidthLoader;
    private static ImageUrlLoader screenWidthLoader;
    private static ImageUrlLoader avatarLoader;
    private static ImageUrlLoader videoLoader;

    public static int getQuarterScreenWidth(Context context) {
        // Shifting right by two divides by four and drops the remainder, so both 1080 and 1081 px
        // screens give 270.
        return DensityUtil.getScreenWidth(context) >> 2;
    }

    public static ImageUrlLoader getLoader(Context context, LoaderType type) {
        // Every LoaderType constant has a case, so any non-null type returns a non-null loader; a
        // null type makes the switch throw NullPointerException.
        ImageUrlLoader loader = null;

        switch (type) {
            case ScreenWidth:
                if (screenWidthLoader == null) {
                    // The application context is stored because the loader lives on in a static
                    // field after the caller is gone.
                    screenWidthLoader = new ImageUrlLoader.ScreenWidthLoader(context.getApplicationContext());
                }
                loader = screenWidthLoader;
                break;
            case ScreenWidth1Of2:
                if (halfScreenWidthLoader == null) {
                    halfScreenWidthLoader = new ImageUrlLoader.HalfScreenWidthLoader(context.getApplicationContext());
                }
                loader = halfScreenWidthLoader;
                break;
            case ScreenWidth1Of4:
                if (quarterScreenWidthLoader == null) {
                    quarterScreenWidthLoader = new ImageUrlLoader.QuarterScreenWidthLoader(context.getApplicationContext());
                }
                loader = quarterScreenWidthLoader;
                break;
            case AutoWidthCrop:
                if (autoWidthCropLoader == null) {
                    autoWidthCropLoader = new ImageUrlLoader.AutoWidthCropLoader(context.getApplicationContext());
                }
                loader = autoWidthCropLoader;
                break;
            case AutoWidthNoCrop:
                if (autoWidthNoCropLoader == null) {
                    autoWidthNoCropLoader = new ImageUrlLoader.AutoWidthNoCropLoader(context.getApplicationContext());
                }
                loader = autoWidthNoCropLoader;
                break;
            case Nop:
                if (nopLoader == null) {
                    nopLoader = new ImageUrlLoader.NopUrlLoader(context.getApplicationContext());
                }
                loader = nopLoader;
                break;
            case Avatar:
                if (avatarLoader == null) {
                    avatarLoader = new ImageUrlLoader.AvatarUrlLoader(context.getApplicationContext());
                }
                loader = avatarLoader;
                break;
            case Video:
                if (videoLoader == null) {
                    videoLoader = new ImageUrlLoader.VideoUrlLoader(context.getApplicationContext());
                }
                loader = videoLoader;
                break;
        }

        return loader;
    }

    public static String loadUrl(Context context, String url, LoaderType type, int width, int height) {
        ImageUrlLoader loader = getLoader(context, type);
        if (loader != null) {
            return loader.buildUrl(url, width, height);
        }
        // Reached only when getLoader returned null; the URL is then passed back unchanged.
        return url;
    }

    public static String loadUrl(Context context, String url, LoaderType type) {
        // A quarter of the screen is used for both sides. For example, with AutoWidthCrop on a
        // 1080 px screen, a width of 270 is not above the 270 base, so the side stays 270.
        int quarter = getQuarterScreenWidth(context);
        return loadUrl(context, url, type, quarter, quarter);
    }

    public static String toThumbnailUrl(String url) {
        return im.yixin.family.util.ThumbnailUrls.getFrameUrl(url);
    }

    public static enum LoaderType {
        ScreenWidth,
        ScreenWidth1Of2,
        ScreenWidth1Of4,
        AutoWidthCrop,
        AutoWidthNoCrop,
        Nop,
        Avatar,
        Video,
    }
}
