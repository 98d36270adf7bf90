/*
 * Preview pager whose pages load through GlideImageLoader. Once a page's image has loaded, a long
 * press on it opens a dialog with a single item, and choosing that item passes the file path to
 * GlideImageLoader.preloadImage. Taps are passed on to tapListener, as in the other preview pager.
 */
package im.yixin.media.imagepicker.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.base.dialog.DialogHelper;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可保存的PreviewViewPagerAdapter
 * <p>
 * 使用{@link GlideImageLoader}
 */
public class SaveablePreviewAdapter  extends PreviewPagerAdapter {

    public SaveablePreviewAdapter(Activity activity, ArrayList<MediaFile> items) {
        super(activity, items);
    }


    /**
     * Replaces any earlier long-click listener on the view. Returning true consumes the long
     * press.
     */
    private void setSaveOnLongClick(View container, final String path) {
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                DialogHelper.create(v.getContext())
                        .setItems(new String[]{
                                "保存到手机"
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is not read, because the dialog lists only one item.
                                GlideImageLoader.preloadImage(v.getContext(), path);
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_preview_item, container, false);
        final PhotoView photoView = (PhotoView) rootView.findViewById(R.id.pv_preview);
        final View loading = rootView.findViewById(R.id.pb_loading);
        final MediaFile item = items.get(position);
        GlideImageLoader.loadImage(photoView, item, new GlideImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded() {
                loading.setVisibility(View.GONE);
                // The long press is attached only after a successful load, so a page that never
                // loads offers no dialog.
                setSaveOnLongClick(photoView, item.getPath());
            }
        });
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onTap(view, x, y);
                }
            }
        });

        container.addView(rootView);
        return rootView;
    }
}
