/*
 * Adds image and video processing query parameters to media URLs. Only URLs that contain "nos" are
 * changed; any other URL is returned unchanged. The thumbnail query is width, a mode letter,
 * height, an optional axis offset for CropTop and CropBottom, and a trailing imageView. A size
 * that does not fit the mode throws IllegalArgumentException.
 */
package im.yixin.family.util;

import android.text.TextUtils;

/**
 * 缩略图
 **/

public class ThumbnailUrls {
    public enum ThumbnailMode {
        Internal, Crop, CropTop, CropBottom, External
    }

    /**
     * For example, width 200 and height 100 on a "nos" URL append "?thumbnail=200y100&imageView".
     */
    public static final String getThumbnailUrl(String original, int width, int height) {
        return withThumbnailParams(ThumbnailMode.Crop, original, width, height);
    }

    public static final String withThumbnailParams(ThumbnailMode mode, String original, int width, int height) {
        // original must not be null, because isNosUrl calls contains on it.
        return isNosUrl(original)
                ? original + "?" + buildThumbnailParams(mode, width, height)
                : original;
    }

    public static final String getFrameUrl(String videoUrl) {
        // Appends "?vframe=1" to a "nos" video URL, for example "a/nos/v.mp4" becomes
        // "a/nos/v.mp4?vframe=1".
        return isNosUrl(videoUrl) ? videoUrl + "?" + defaultFrameParam() : videoUrl;
    }

    private static boolean isNosUrl(String url) {
        // This is a plain substring match anywhere in the URL.
        return url.contains("nos");
    }

    private final static String buildThumbnailParams(ThumbnailMode mode, int width, int height) {
        if (!isValidThumbnailSize(mode, width, height)) {
            // For example, Crop with a height of 0 throws here, while Internal with 200 by 0
            // passes.
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("thumbnail=").append(width).append(axisParam(mode)).append(height);

        String offset = axisOffsetParam(mode);
        if (!TextUtils.isEmpty(offset)) {
            sb.append("&axis=").append(offset);
        }
        sb.append("&imageView");
        return sb.toString();
    }

    private final static String defaultFrameParam() { return frameParam(1); }

    private final static String frameParam(int second) { return "vframe=" + second; }

    private final static boolean isValidThumbnailSize(ThumbnailMode mode, int width, int height) {
        boolean valid = false;

        if (width < 0 ||
                height < 0) {
            valid = false;
        } else {
            switch (mode) {
                case Internal:
                    // Internal needs only one positive side, while the other modes need both sides
                    // positive. A negative side is always rejected.
                    valid = width > 0 || height > 0;
                    break;
                case Crop:
                case CropTop:
                case CropBottom:
                case External:
                    valid = width > 0 && height > 0;
                    break;
            }
        }

        return valid;
    }

    private final static String axisParam(ThumbnailMode mode) {
        String axis;

        switch (mode) {
            case Internal:
                axis = "x";
                break;

            case Crop:
            case CropTop:
            case CropBottom:
                axis = "y";
                break;

            case External:
                axis = "z";
                break;

            // All five enum values have a case above, so this branch is reached only if a new mode
            // is added.
            default:
                throw new IllegalArgumentException();
        }
        return axis;
    }

    private final static String axisOffsetParam(ThumbnailMode mode) {
        String axisOffset;

        switch (mode) {
            case CropTop:
                // CropTop adds "&axis=0" and CropBottom adds "&axis=10". For example, CropBottom
                // at 100 by 100 gives "thumbnail=100y100&axis=10&imageView".
                axisOffset = "0";
                break;

            case CropBottom:
                axisOffset = "10";
                break;

            default:
                axisOffset = "";
                break;
        }
        return axisOffset;
    }
}
