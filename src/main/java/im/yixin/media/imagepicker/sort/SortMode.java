package im.yixin.media.imagepicker.sort;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import im.yixin.media.GlideImageLoader;

import java.io.Serializable;

/**
 * How the picker's screens load the device's images: through Glide.
 */
public class SortMode implements Serializable {

    /**
     * Loads the image cropped to width x height.
     */
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        GlideImageLoader.loadImageSized(imageView, path, width, height);
    }

    /**
     * Loads the whole image within width x height and calls back once it is shown.
     */
    public void displayImageWithCallback(Activity activity, String path, ImageView imageView, int width, int height,
                                         final GlideImageLoader.ImageLoadCallback callback) {
        Glide.with(activity).load(path).override(width, height).fitCenter().dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        callback.onLoaded();
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Stops the load into the view and drops its image.
     */
    public void clearImage(View view) {
        Glide.clear(view);
    }
}
