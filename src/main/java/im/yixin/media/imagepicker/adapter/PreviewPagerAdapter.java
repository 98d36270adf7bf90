/*
 * Base class for full-screen preview pagers: it keeps the media list, caches the display size at
 * construction and handles page removal and page identity. Subclasses build each page in
 * instantiateItem and must return its root view, because isViewFromObject compares by identity.
 */
package im.yixin.media.imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.media.MediaFile;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.ImageUtils;

import java.util.ArrayList;

/**
 * 预览的ViewPager的Adapter
 */
public abstract class PreviewPagerAdapter extends PagerAdapter {

    protected ArrayList<MediaFile> items = new ArrayList<>();
    protected Activity activity;
    /**
     * Read once in the constructor; a later rotation or resize does not update these values.
     */
    private int screenWidth, screenHeight;

    public PreviewPagerAdapter(Activity activity, ArrayList<MediaFile> list) {
        this.activity = activity;
        this.items = list;
        DisplayMetrics dm = ImageUtils.getDisplayMetrics(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    protected int getScreenWidth() {
        return screenWidth;
    }
    protected int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Replaces the list without notifying the pager; call notifyDataSetChanged afterwards so the
     * pager sees the new list.
     */
    public void setItems(ArrayList<MediaFile> items) {
        this.items = items;
    }

    public OnPreviewTapListener tapListener;

    public void setTapListener(OnPreviewTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The loaded image is cleared before the page view is removed from the container.
        if (object instanceof View) {
            ImagePicker.getInstance().getSortMode().clearImage((View) object);
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // a replaced list shows fresh content.
        return POSITION_NONE;
    }

    /**
     * 单击时的回调
     */
    public interface OnPreviewTapListener {
        void onTap(View view, float x, float y);
    }
}
