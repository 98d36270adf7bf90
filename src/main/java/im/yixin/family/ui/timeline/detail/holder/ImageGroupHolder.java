/*
 * Lays out one row of a photo feed's image grid. An ImageGroup names the full photo list and the
 * index where this row starts, while each subclass fixes how many cells a row has and the cell
 * layout. bind creates that many PhotoHolder children on first use, gives each visible cell its
 * photo, a scaled-load tag and a cell size, and hides cells left over. A tap on any cell is turned
 * from the cell's order into an absolute photo index, which is reported to the listener together
 * with the whole list.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.widget.AssortedPhotoLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片组ViewHolder
 */

abstract public class ImageGroupHolder extends BaseViewHolder<ImageGroupHolder.ImageGroup> implements View.OnClickListener {
    private ImageGroup group;
    /**
     * Pool of child cells, kept in the order they were added to itemView; onClick depends on that
     * order to turn a tapped view into an index.
     */
    private List<PhotoHolder> items = new LinkedList<>();
    private Point cellSize = new Point();
    private TimelineActionListener listener;
    private int cellWidth;
    private Context context;

    public ImageGroupHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, R.layout.timeline_detail_vh_image_group, ImageGroup.class);
        this.listener = listener;
        // One quarter of the screen width; every cell size is a multiple of it, e.g. a 1080 px
        // screen gives 270.
        cellWidth = (int) (DensityUtil.getScreenWidth(parent.getContext()) / 4f);
        context = parent.getContext();
    }

    private void ensureItems(int count) {
        ViewGroup siv = (ViewGroup) itemView;
        // Grows the pool up to the subclass's image count once; later binds reuse the same
        // children and only toggle their visibility.
        while (items.size() < getImageCount()) {
            PhotoHolder holder = new PhotoHolder(siv, getLayoutId());
            items.add(holder);
            siv.addView(holder.itemView);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void bind(ImageGroup data) {
        this.group = data;
        // This local holds the photo list and shadows the field; this.items in the loop below is
        // the holder pool.
        List<TimelineItem> items = data.feeds;
        int count = getImageCount();
        // A row that would run past the end of the list shows only the remainder: with 10 photos,
        // 4 per row and position 8, 8 + 4 > 10, so count becomes 10 % 4 = 2 and the last two cells
        // are hidden.
        if (data.position + count > items.size()) {
            count = items.size() % count; //最后未满行的数量
        }

        ensureItems(count);
        int totalCount = items.size();

        for (int i = 0; i < this.items.size(); i++) {
            // init with pic
            PhotoHolder holder = this.items.get(i);
            if (i < count) {
                int index = data.position + i;
                TimelineItem tei = items.get(index);
                bindPhoto(tei, totalCount, index);
                layoutPhoto(tei, i);
                holder.bind(tei);
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.bind((TimelineItem) null);
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindPhoto(TimelineItem item, int total, int idx) {
        // The value from loadScaledImage is stored as the item's tag; PhotoHolder then passes that
        // tag to the image loader as its first argument.
        item.setTag(AssortedPhotoLayout.loadScaledImage(context, total, idx, item.getName()));
    }

    private void layoutPhoto(TimelineItem item, int index) {
        // length here is the size of the holder pool, i.e. the subclass's image count, not the
        // number of photos.
        computeCellSize(index, items.size(), cellSize);

        // Width and height are stored through setCellWidth and setCellHeight. PhotoHolder reads them
        // back as the last two loader arguments.
        item.setCellWidth(cellSize.x);
        item.setCellHeight(cellSize.y);
    }

    /**
     * Cell size depends on cells per row and cell index, in multiples of cellWidth. A 1-cell row
     * gets one 4x2 cell, a 2-cell row gets two 2x2 cells, and a 3-cell row gets a 4x2 first cell
     * followed by two 2x2 cells. A 4-cell row (length % 4 == 0), and any index of 4 or more, falls
     * through to 1x1.
     */
    private void computeCellSize(int index, int length, Point point) {
        if (index < 4) {
            switch (length % 4) {
                case 1: {
                    if (index == 0) {
                        point.set(cellWidth * 4, cellWidth * 2);
                        return;
                    }
                }
                break;
                case 2: {
                    if (index == 0 || index == 1) {
                        point.set(cellWidth * 2, cellWidth * 2);
                        return;
                    }
                }
                break;
                case 3: {
                    if (index == 0) {
                        point.set(cellWidth * 4, cellWidth * 2);
                        return;
                    }
                    else if (index == 1 || index == 2){
                        point.set(cellWidth * 2, cellWidth * 2);
                        return;
                    }
                }
                break;
            }
        }
        point.set(cellWidth, cellWidth);
    }

    public static ImageGroup create(int position, List<TimelineItem> feeds) {
        return new ImageGroup(position, feeds);
    }

    @Override
    public void onClick(View v) {
        if (group == null) {
            return;
        }
        // 查看图片
        int idx = 0;
        for (PhotoHolder holder : items) {
            if (holder.itemView == v) {
                dispatchClick(v.getContext(), group, idx);
                return;
            }
            idx++;
        }
    }

    private void dispatchClick(Context context, ImageGroup group, int idx) {
        if (listener != null) {
            // Adding position makes the index absolute within group.feeds; for example, tapping
            // the second cell of the row that starts at 8 reports 9.
            listener.onPhotoClick(context, group.position + idx, group.feeds);          // 查看大图
        }
    }

    abstract int getLayoutId();
    abstract int getImageCount();

    /**
     * 图片组数据
     */
    public static class ImageGroup {
        private List<TimelineItem> feeds;
        int position;

        private ImageGroup(int position, List<TimelineItem> feeds) {
            this.position = position;
            this.feeds = feeds;
        }
    }
}
