/*
 * Lays out up to five photo thumbnails in one of five fixed arrangements, chosen by how many
 * photos are shown, with a dark overlay on the fifth cell giving the number of extra photos.
 * setPhotos stores the list, creates or hides image views and starts sized image loads; onMeasure
 * and onLayout then ask the strategy for the current count to size and place each child. The
 * strategies and the cell sizes used for loading live in a static helper that every instance
 * shares, initialized from the first context seen, so load sizes follow the screen width rather
 * than this view's measured width.
 */
package im.yixin.family.ui.timeline.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.glide.GlideLoaders;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片布局，支持最大显示5个。
 * 根据不同的照片数量，布局划分为矩形或正方形排列。
 */
@SuppressWarnings("ResourceType")
public class AssortedPhotoLayout extends ViewGroup implements View.OnClickListener {

    /**
     * Shared by all instances: it holds the five strategies and the load-size geometry, so each
     * strategy's scratch rect is reused across every layout with that photo count.
     */
    private static final LayoutHelper layoutHelper = new LayoutHelper();

    /**
     * Pixel gap between neighbouring cells, used by every strategy both when splitting spans and
     * when offsetting cells.
     */
    private static final int gap = DensityUtil.dpToPx(2f);

    private List<ImageView> imageViews;
    private List<TimelineItem> photos;
    private TimelineActionListener photoClickListener;
    private TextView moreText;
    private OnClickListener viewDetailListener;

    public AssortedPhotoLayout(Context context) {
        super(context);
        initViews();
    }

    public AssortedPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AssortedPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public AssortedPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        imageViews = new ArrayList<>(5);
        setWillNotDraw(false);
        // Only the first call in the process does any work; later calls return at once because the
        // static strategy list already exists.
        layoutHelper.initStrategies(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent decides this view's own size; children then get exact sizes from the
        // strategy, so their 0×0 layout params never matter.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int size = getSize();
        if (size == 0) {
            return;
        }
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        final PhotoLayoutStrategy layoutStrategy = layoutHelper.strategyFor(size);
        if (layoutStrategy == null) {
            return;
        }

        for (int i = 0; i < size; i++) {
            ImageView photoView = imageViews.get(i);
            // Index i selects the cell within the strategy; an index the strategy's switch does
            // not cover is measured 0×0.
            layoutStrategy.measureChild(photoView, i, measuredWidth, measuredHeight);
        }

        // The overlay takes cell 4, the fifth cell, and is only visible with more than five
        // photos, that is under the five-photo arrangement; it is added after the image views, so
        // it draws over the last photo.
        if (moreText != null && moreText.getVisibility() == VISIBLE) {
            layoutStrategy.measureChild(moreText, 4, measuredWidth, measuredHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int size = getSize();
        if (size == 0) {
            return;
        }
        // Cells are placed within this view's own bounds, so width and height are used relative to
        // (0,0) rather than to l and t.
        final int width = r - l;
        final int height = b - t;

        final PhotoLayoutStrategy layoutStrategy = layoutHelper.strategyFor(size);
        if (layoutStrategy == null) {
            return;
        }

        for (int i = 0; i < size; i++) {
            ImageView photoView = imageViews.get(i);
            layoutStrategy.layoutChild(photoView, i, width, height);
        }

        if (moreText != null && moreText.getVisibility() == VISIBLE) {
            layoutStrategy.layoutChild(moreText, 4, width, height);
        }
    }

    private int getSize() {
        // Shown photo count: the list size capped at five, zero for a null list; e.g. 8 photos
        // give 5.
        int size = Math.min(photos != null ? photos.size() : 0, 5);
        return size;
    }

    /**
     * Creates image views only up to count and never removes any; surplus views from an earlier,
     * larger list stay as children and setPhotos hides them.
     */
    private void ensureImageCount(int count) {
        while (imageViews.size() < count) {
            ImageView photoView = new ImageView(getContext());
            photoView.setOnClickListener(this);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(photoView);
            // addView with width and height 0 gives 0×0 layout params; real sizes come from the
            // strategy's exact measure specs.
            addView(photoView, 0, 0);
        }
    }

    public void setPhotos(List<TimelineItem> photos, TimelineActionListener listener) {
        this.photos = photos;
        this.photoClickListener = listener;

        int totalPhotoSize = photos != null ? photos.size() : 0;
        int size = getSize();
        // An empty or null list hides the whole layout; the loop below still runs and hides every
        // existing image view.
        setVisibility(size > 0 ? VISIBLE : GONE);
        ensureImageCount(size);

        int count = imageViews.size();
        for (int i = 0; i < count; i++) {
            ImageView photoView = imageViews.get(i);
            // Views at index size or above are blanked and set GONE; onMeasure and onLayout only
            // visit the first size views, so those are never sized or placed.
            if (i < size && totalPhotoSize > 0 && size > 0) {
                TimelineItem si = photos.get(i);
                photoView.setVisibility(VISIBLE);

                // The rect comes from the static screen-width geometry, not this view's measured
                // size, and is a shared temporary that the next computeCellRect call overwrites,
                // so its sizes are read at once.
                Rect cellRect = layoutHelper.computeCellRect(getContext(), size, i);
                // The cell width goes into setCellWidth and the height into setCellHeight; both are read
                // back below as the load size.
                si.setCellWidth(cellRect.width());
                si.setCellHeight(cellRect.height());
                GlideImageLoader.loadImageSized(photoView, layoutHelper.loadImage(getContext(), si.getName(), cellRect),
                        si.getCellWidth(), si.getCellHeight());
            } else {
                photoView.setImageBitmap(null);
                photoView.setVisibility(GONE);
            }
        }

        // With more than five photos the overlay shows how many are not displayed; e.g. 8 photos
        // pass 3 to the string.
        if (totalPhotoSize > 5) {
            ensureMoreView();
            moreText.setText(getContext().getString(R.string.timeline_res_more, (totalPhotoSize - 5)));
            moreText.setVisibility(VISIBLE);
        } else {
            if (moreText != null) {
                // Set INVISIBLE rather than GONE; either way onMeasure and onLayout skip it, since
                // they only handle a VISIBLE overlay.
                moreText.setVisibility(INVISIBLE);
            }
        }

        // Needed because the shown count, and with it the strategy, may have changed since the
        // last pass.
        requestLayout();
    }

    private void ensureMoreView() {
        // Created at most once and appended after the image views, so it draws above the fifth
        // photo; taps are forwarded to whichever detail listener is set at tap time.
        if (moreText == null) {
            moreText = new TextView(getContext());
            moreText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewDetailListener != null) {
                        viewDetailListener.onClick(v);
                    }
                }
            });
            moreText.setGravity(Gravity.CENTER);
            moreText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            moreText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_alpha_50));
            addView(moreText);
        }
    }

    public void setViewDetailClickListener(OnClickListener detailClickListener) {
        this.viewDetailListener = detailClickListener;
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped view's position by identity; views are created in order and only
        // visible ones get taps, so the index matches the photo's position in the full, uncapped
        // list passed on.
        if (photos != null) {
            int index = 0;
            for (ImageView imageView : imageViews) {
                if (imageView == v) {
                    if (photoClickListener != null) {
                        photoClickListener.onPhotoClick(v.getContext(), index, photos);
                    }
                    return;
                }
                index++;
            }
        }
    }

    /**
     * Base for the arrangements: measureChild and layoutChild run the subclass's computeSize and
     * computePosition on a scratch rect, the first giving a cell's width and height, the second
     * moving that size to the cell's offset. The scratch rect belongs to the strategy instance, so
     * it is shared by every layout using that count.
     */
    abstract static class PhotoLayoutStrategy {

        private Rect rect = new Rect();

        void measureChild(View photoView, int index, int width, int height) {
            // Reset so an index the subclass does not handle measures as 0×0 instead of keeping
            // the previous cell's size.
            rect.set(0, 0, 0, 0);
            computeSize(rect, index, width, height);

            photoView.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        }

        void layoutChild(View photoView, int index, int width, int height) {
            // Starts from the size the child was measured to, so measureChild must have run first;
            // computePosition only shifts it.
            rect.set(0, 0, photoView.getMeasuredWidth(), photoView.getMeasuredHeight());

            computePosition(rect, index, width, height);

            photoView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }

        void setSize(Rect rect, int width, int height) {
            rect.set(0, 0, width, height);
        }

        void setOffset(Rect rect, int dx, int dy) {
            // Moves the rect to (dx, dy) keeping its width and height.
            rect.set(dx, dy, rect.width() + dx, rect.height() + dy);
        }

        static int halfSpan(int width) {
            return splitSpan(width, 2);
        }

        static int thirdSpan(int width) {
            return splitSpan(width, 3);
        }

        private static int splitSpan(int width, int block) {
            // Splits a span into block equal cells with a gap between each, dropping the
            // remainder: with width 1080 and gap 4, halves are (1080 − 4) / 2 = 538 and thirds
            // (1080 − 8) / 3 = 357.
            return (width - gap * (block - 1)) / block;
        }


        abstract void computeSize(Rect rect, int index, int width, int height);

        abstract void computePosition(Rect rect, int index, int width, int height);

    }


    /**
     * One photo fills the whole layout.
     */
    private static class SingleLayout extends PhotoLayoutStrategy {

        @Override
        void computeSize(Rect rect, int index, int width, int height) {
            switch (index) {
                case 0:
                    setSize(rect, width, height);
                    break;
            }
        }

        @Override
        void computePosition(Rect rect, int index, int width, int height) {
            switch (index) {
                case 0:
                    setOffset(rect, 0, 0);
                    break;
            }

        }

    }

    /**
     * Two photos side by side, each half the width and the full height; the second starts one half
     * plus the gap in, e.g. x = 538 + 4 = 542 for width 1080 and gap 4.
     */
    private static class SideBySideLayout extends PhotoLayoutStrategy {

        @Override
        void computeSize(Rect rect, int index, int width, int height) {
            int size = halfSpan(width);
            switch (index) {
                case 0:
                    setSize(rect, size, height);
                    break;
                case 1:
                    setSize(rect, size, height);
                    break;
            }
        }

        @Override
        void computePosition(Rect rect, int index, int width, int height) {
            int size = halfSpan(width);
            switch (index) {
                case 0:
                    setOffset(rect, 0, 0);
                    break;
                case 1:
                    setOffset(rect, size + gap, 0);
                    break;
            }
        }

    }

    /**
     * Three photos: a large cell on the left and two squares stacked on the right, each square's
     * side being half the height. With width 1080, height 600 and gap 4, squares are (600 − 4) / 2
     * = 298, the large cell is 1080 − 298 − 4 = 778 wide, and the squares sit at x 782, y 0 and
     * 302.
     */
    private static class HalfStackLayout extends PhotoLayoutStrategy {

        @Override
        void computeSize(Rect rect, int index, int width, int height) {
            int halfSpan = halfSpan(height);
            switch (index) {
                case 0:
                    setSize(rect, width - halfSpan - gap, height);
                    break;
                case 1:
                    setSize(rect, halfSpan, halfSpan);
                    break;
                case 2:
                    setSize(rect, halfSpan, halfSpan);
                    break;
            }
        }

        @Override
        void computePosition(Rect rect, int index, int width, int height) {
            int halfSpan = halfSpan(height);
            switch (index) {
                case 0:
                    setOffset(rect, 0, 0);
                    break;
                case 1:
                    setOffset(rect, width - halfSpan, 0);
                    break;
                case 2:
                    setOffset(rect, width - halfSpan, height - halfSpan);
                    break;
            }
        }

    }

    /**
     * Four photos: a large cell on the left and three squares stacked on the right, each a third
     * of the height. With height 600 and gap 4, squares are (600 − 8) / 3 = 197 and sit at y 0,
     * 201 and 402.
     */
    private static class ThirdStackLayout extends PhotoLayoutStrategy {

        @Override
        void computeSize(Rect rect, int index, int width, int height) {
            int thirdSpan = thirdSpan(height);
            switch (index) {
                case 0:
                    setSize(rect, width - thirdSpan - gap, height);
                    break;
                case 1:
                    setSize(rect, thirdSpan, thirdSpan);
                    break;
                case 2:
                    setSize(rect, thirdSpan, thirdSpan);
                    break;
                case 3:
                    setSize(rect, thirdSpan, thirdSpan);
                    break;
            }
        }

        @Override
        void computePosition(Rect rect, int index, int width, int height) {
            int thirdSpan = thirdSpan(height);
            switch (index) {
                case 0:
                    setOffset(rect, 0, 0);
                    break;
                case 1:
                    setOffset(rect, width - thirdSpan, 0);
                    break;
                case 2:
                    setOffset(rect, width - thirdSpan, thirdSpan + gap);
                    break;
                case 3:
                    setOffset(rect, width - thirdSpan, (thirdSpan + gap) * 2);
                    break;
            }
        }

    }

    /**
     * Five photos: two half-width cells on top and three squares across the bottom whose side is a
     * third of the width; the top row gets the height left after one square and a gap. With width
     * 1080, height 900 and gap 4, squares are 357, the top row is 900 − 357 − 4 = 539 tall at x 0
     * and 542, and the squares sit at y 543 with x 0, 361 and 723.
     */
    private static class HalfThirdLayout extends PhotoLayoutStrategy {

        @Override
        void computeSize(Rect rect, int index, int width, int height) {
            switch (index) {
                case 0: {
                    setSize(rect, halfSpan(width), height - thirdSpan(width) - gap);
                    break;
                }
                case 1:
                    setSize(rect, halfSpan(width), height - thirdSpan(width) - gap);
                    break;
                case 2:
                    setSize(rect, thirdSpan(width), thirdSpan(width));
                    break;
                case 3:
                    setSize(rect, thirdSpan(width), thirdSpan(width));
                    break;
                case 4:
                    setSize(rect, thirdSpan(width), thirdSpan(width));
                    break;
            }
        }

        @Override
        void computePosition(Rect rect, int index, int width, int height) {
            switch (index) {
                case 0:
                    setOffset(rect, 0, 0);
                    break;
                case 1:
                    setOffset(rect, width - halfSpan(width), 0);
                    break;
                case 2:
                    setOffset(rect, 0, height - thirdSpan(width));
                    break;
                case 3:
                    setOffset(rect, thirdSpan(width) + gap, height - thirdSpan(width));
                    break;
                case 4:
                    setOffset(rect, width - thirdSpan(width), height - thirdSpan(width));
                    break;
            }
        }

    }

    /**
     * Static geometry and strategy list; screenWidth and layoutHeight are read once, from the
     * first context that initializes it, and then serve every load-size calculation.
     */
    private static class LayoutHelper {

        private static int screenWidth;
        private static int layoutHeight;

        private static List<PhotoLayoutStrategy> strategies;
        private static Rect tempRect = new Rect();

        public void initStrategies(Context context) {
            if (strategies == null) {
                screenWidth = DensityUtil.getScreenWidth(context);
                layoutHeight = (int) context.getResources().getDimension(R.dimen.timeline_assorted_photo_layout_height);

                strategies = new ArrayList<>(5);
                strategies.add(new SingleLayout());
                strategies.add(new SideBySideLayout());
                strategies.add(new HalfStackLayout());
                strategies.add(new ThirdStackLayout());
                strategies.add(new HalfThirdLayout());
            }
        }

        /**
         * The strategy index is the photo count minus one, clamped to the last (five-photo)
         * strategy, so 7 also maps to index 4; a count of 0 would give index −1, so callers must
         * pass a positive count.
         */
        private PhotoLayoutStrategy strategyFor(int size) {
            int index = size - 1;
            if (index >= strategies.size()) {
                index = strategies.size() - 1;
            }
            return strategies.get(index);
        }

        private Rect computeCellRect(Context context, int size, int i) {
            // Makes sure the static geometry exists even when reached through loadScaledImage
            // before any layout was built.
            initStrategies(context);
            // Reset so an index the strategy does not cover yields an empty rect.
            tempRect.set(0, 0, 0, 0);
            PhotoLayoutStrategy layoutStrategy = strategyFor(size);
            if (layoutStrategy != null) {
                layoutStrategy.computeSize(tempRect, i, screenWidth, layoutHeight);
            }
            return tempRect;
        }

        private String loadImage(Context context, String image, Rect cellRect) {
            return GlideLoaders.loadUrl(context, image, GlideLoaders.LoaderType.AutoWidthNoCrop, cellRect.width(), cellRect.height());
        }


    }

    /**
     * Gives the same sized URL setPhotos requests for cell i of a layout showing size photos,
     * without needing a view; size must be 1 or more.
     */
    public static String loadScaledImage(Context context, int size, int i, String image) {
        Rect cellRect = layoutHelper.computeCellRect(context, size, i);
        return layoutHelper.loadImage(context, image, cellRect);
    }

    /**
     * Passes every image view created so far, hidden ones included, to
     * GlideImageLoader.clearImage.
     */
    public void clearImages() {
        if (imageViews != null) {
            for (ImageView imageView : imageViews) {
                GlideImageLoader.clearImage(imageView);
            }
        }
    }
}
