package im.yixin.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import im.yixin.app.AppDelegate;
import im.yixin.family.media.MediaFile;
import im.yixin.media.glide.GlideLoaders;
import im.yixin.media.glide.transform.CropCircleTransformation;
import im.yixin.media.glide.transform.RoundedCornersTransformation;
import im.yixin.media.imagepicker.ImageUtils;

import java.io.File;

/**
 * Loads images into views through Glide. Remote URLs go through the sized NOS loaders of
 * {@link GlideLoaders}; local paths are loaded as they are.
 */
public class GlideImageLoader {

    /**
     * Told once the image is shown.
     */
    public interface ImageLoadCallback {
        void onLoaded();
    }

    private static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static DrawableTypeRequest<String> request(Context context, String url, GlideLoaders.LoaderType type) {
        RequestManager manager = Glide.with(context);
        return isRemote(url) ? manager.using(GlideLoaders.getLoader(context, type)).load(url) : manager.load(url);
    }

    public static void loadImage(ImageView view, String url) {
        request(view.getContext(), url, GlideLoaders.LoaderType.AutoWidthNoCrop).into(view);
    }

    /**
     * Shows the image as the view's background.
     */
    public static void loadImage(final View view, String url) {
        request(view.getContext(), url, GlideLoaders.LoaderType.ScreenWidth)
                .into(new ViewTarget<View, GlideDrawable>(view) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        view.setBackground(resource);
                    }
                });
    }

    /**
     * Loads the file at screen width and calls back once it is shown.
     */
    public static void loadImage(ImageView view, MediaFile item, final ImageLoadCallback callback) {
        request(view.getContext(), item.getPath(), GlideLoaders.LoaderType.ScreenWidth)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoaded();
                        }
                        return false;
                    }
                })
                .into(view);
    }

    public static void loadWithoutTransform(ImageView view, String path) {
        request(view.getContext(), path, GlideLoaders.LoaderType.Nop).dontTransform().into(view);
    }

    public static void loadDefault(ImageView view, String url) {
        request(view.getContext(), url, GlideLoaders.LoaderType.Nop)
                .placeholder(R.color.media_placeholder)
                .into(view);
    }

    public static void loadCropped(ImageView view, String path) {
        request(view.getContext(), path, GlideLoaders.LoaderType.AutoWidthCrop).centerCrop().into(view);
    }

    public static void loadAvatar(ImageView view, String url) {
        request(view.getContext(), url, GlideLoaders.LoaderType.Avatar).into(view);
    }

    /**
     * A round avatar, with the default avatar while loading and when there is none.
     */
    public static void loadDefaultAvatar(ImageView view, String url) {
        Context context = view.getContext();
        request(context, url, GlideLoaders.LoaderType.Avatar)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(view);
    }

    public static void loadImagePlaceholder(ImageView view, String url, GlideLoaders.LoaderType type, int placeholder) {
        request(view.getContext(), url, type).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * With fade off, the image replaces the placeholder at once.
     */
    public static void loadImageWithFade(ImageView view, String url, GlideLoaders.LoaderType type, int placeholder, boolean fade) {
        DrawableTypeRequest<String> request = request(view.getContext(), url, type);
        request.placeholder(placeholder).error(placeholder);
        if (fade) {
            request.crossFade();
        } else {
            request.dontAnimate();
        }
        request.into(view);
    }

    /**
     * Shows thumbUrl (already sized) until url is loaded at width x height.
     */
    public static void loadImageWithThumbnail(ImageView view, String thumbUrl, String url, int width, int height) {
        Context context = view.getContext();
        DrawableTypeRequest<String> request = request(context, url, GlideLoaders.LoaderType.ScreenWidth);
        if (width > 0 && height > 0) {
            request.override(width, height);
        }
        request.thumbnail(request(context, thumbUrl, GlideLoaders.LoaderType.Nop)).into(view);
    }

    /**
     * url is already sized, for example by GlideLoaders.loadUrl.
     */
    public static void loadImageSized(ImageView view, String url, int width, int height) {
        DrawableTypeRequest<String> request = request(view.getContext(), url, GlideLoaders.LoaderType.Nop);
        if (width > 0 && height > 0) {
            request.override(width, height);
        }
        request.centerCrop().into(view);
    }

    /**
     * A frame of the video: fetched from the store for a remote video, read from the file for a
     * local one.
     */
    public static void loadVideoThumbnail(ImageView view, Uri uri) {
        request(view.getContext(), uri.toString(), GlideLoaders.LoaderType.Video).centerCrop().into(view);
    }

    /**
     * @param radius corner radius in dp, or null for the default
     */
    public static void loadWithRadius(ImageView view, String url, Integer radius, int placeholderColor, int errorColor) {
        Context context = view.getContext();
        request(context, url, GlideLoaders.LoaderType.AutoWidthCrop)
                .placeholder(colorDrawable(context, placeholderColor))
                .error(colorDrawable(context, errorColor))
                .bitmapTransform(new CenterCrop(context), radius == null ?
                        new RoundedCornersTransformation(context) : new RoundedCornersTransformation(context, radius))
                .into(view);
    }

    private static Drawable colorDrawable(Context context, int colorRes) {
        return new ColorDrawable(context.getResources().getColor(colorRes));
    }

    public static void clearImage(ImageView view) {
        Glide.clear(view);
    }

    /**
     * Downloads the image and saves a copy to the phone's pictures.
     */
    public static void preloadImage(final Context context, String path) {
        request(context, path, GlideLoaders.LoaderType.Nop).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
                ImageUtils.saveImageToGallery(context, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ImageUtils.saveImageToGallery(context, null);
            }
        });
    }

    /**
     * Blocks until loaded: call off the main thread. Null when the image can't be loaded.
     */
    public static Bitmap loadBitmap(String url) {
        return loadBitmap(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * Blocks until loaded: call off the main thread. Null when the image can't be loaded.
     */
    public static Bitmap loadBitmap(String url, int width, int height) {
        try {
            return request(AppDelegate.getAppContext(), url, GlideLoaders.LoaderType.Nop)
                    .asBitmap().into(width, height).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the bitmap down to fit width x height, keeping its aspect.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
