/*
 * Shows one media file per page in a zoomable PhotoView, loaded through the ImagePicker sort mode
 * at the screen size that the base class cached. A progress view stays on each page until its
 * image loads. Taps on the photo are passed on to tapListener.
 */
package im.yixin.media.imagepicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.media.MediaFile;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ImagePreview的PagerAdapter
 */
public class ImagePreviewAdapter extends PreviewPagerAdapter {

    public ImagePreviewAdapter(Activity activity, ArrayList<MediaFile> items) {
        super(activity, items);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_preview_item, container, false);
        PhotoView photoView = (PhotoView) rootView.findViewById(R.id.pv_preview);
        final View loading = rootView.findViewById(R.id.pb_loading);
        MediaFile item = items.get(position);
        // Loads at the cached screen width and height; only the load callback hides the progress
        // view.
        ImagePicker.getInstance().getSortMode().displayImageWithCallback(activity,item.getPath(), photoView, getScreenWidth(), getScreenHeight(), new GlideImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded() {
                loading.setVisibility(View.GONE);
            }
        });
        // tapListener is read when the tap happens, so a listener set after the page was built
        // still receives taps.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onTap(view, x, y);
                }
            }
        });

        // The returned object is the same root view that was added, which lets isViewFromObject
        // match pages by identity.
        container.addView(rootView);
        return rootView;
    }
}
