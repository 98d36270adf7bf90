/*
 * Binds one photo post in a list: a shoot-time label, an info section inflated from a stub only
 * for editable posts (comment input and location), and a nested four-column grid of at most eight
 * images. The eighth image carries a "+N" count of the rest. Clicks on the time, location and
 * images go to a PhotoPostListener with this holder's adapter position. The listener also supplies
 * the image count for the statistics event sent when the comment is finished. Comment text is
 * written back into the bound item as it is typed, so the item keeps edits across rebinds.
 */
package im.yixin.family.ui.post.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.util.DrawableUtil;
import im.yixin.util.InputMethodUtil;
import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.DiffCallbacks;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.post.model.PhotoPostItem;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

import java.util.List;

public class PhotoPostViewHolder extends ItemViewHolder<PhotoPostItem> implements View.OnClickListener {
    private TextView timeText;
    private View infoView;
    private EditText commentInput;
    private TextView locationText;

    private ItemClickListener<MediaFile> imageClickListener;
    private BaseRecyclerAdapter<MediaFile> imageAdapter;
    private RecyclerView imageList;

    private PhotoPostListener listener;
    /**
     * Shared by all holders; when it equals the position being bound, bindData resets it to -1 and
     * opens the keyboard on that holder's comment input.
     */
    private static int editingPosition = -1;

    public PhotoPostViewHolder(ViewGroup parent, View itemView, PhotoPostListener listener) {
        super(parent, itemView);
        this.listener = listener;
    }

    @Override
    public void initView() {
        timeText = (TextView) itemView.findViewById(R.id.txt_display_time);
        View editTime = itemView.findViewById(R.id.img_edit_time);
        editTime.setOnClickListener(this);
        float corner = context.getResources().getDimension(R.dimen.size_4_dp);
        // The edit-time button gets a state drawable built from two rounded backgrounds that share
        // a corner radius read from a dimension resource.
        DrawableUtil.setBackground(editTime, DrawableUtil.createStateDrawable(
                DrawableUtil.createBackground(context, R.color.color_cccccc, R.color.color_cccccc, corner),
                DrawableUtil.createBackground(context, R.color.color_cccccc, R.color.transparent, corner)));
    }

    /**
     * The amount comes from the listener rather than from the bound item's image list.
     */
    void reportDescription() {
        StatTracker.getInstance().event("PostpageFinishDescription")
                .put("mediatype", "照片")
                .put("amount", String.valueOf(listener.getImageCount()))
                .commit();
    }

    private void ensureInfoView() {
        // A ViewStub can be inflated only once, so the stub is inflated and its listeners attached
        // just on first need; later binds reuse the same views.
        if (infoView == null) {
            infoView = ((ViewStub) itemView.findViewById(R.id.vs_info)).inflate();
            commentInput = (EditText) infoView.findViewById(R.id.edit_comment);
            commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodUtil.hideKeyboard(v);
                        reportDescription();
                        // Consuming Done hides the keyboard and records the statistics event;
                        // other actions fall through to default handling.
                        return true;
                    }
                    return false;
                }
            });
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes into whichever item is currently bound, so text typed after a rebind
                    // lands in the new item.
                    item.comment = s != null ? s.toString() : null;
                }
            });

            locationText = (TextView) infoView.findViewById(R.id.txt_location);
            locationText.setOnClickListener(this);
        }
    }

    @Override
    public void bindData(PhotoPostItem item) {
        timeText.setText(context.getString(R.string.shoot_time_format, item.getDateText()));
        if (item.editable) {
            ensureInfoView();
            infoView.setVisibility(View.VISIBLE);
            // setText fires the watcher, so a null comment becomes an empty string on the item
            // after binding.
            commentInput.setText(item.comment != null ? item.comment : "");
            if (editingPosition == getAdapterPosition()) {
                editingPosition = -1;
                // The cursor goes to the end of the comment, and the keyboard toggle is posted so
                // it runs after the current bind has finished.
                commentInput.setSelection(item.comment != null ? item.comment.length() : 0);
                commentInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtil.toggleKeyboard(commentInput);
                    }
                });
            }
            // The stored place name shows only when the item is selected and the name is
            // non-empty; otherwise the default address text is used. This matches onClick, which
            // forwards location taps only for selected items.
            if (item.isSelected()) {
                locationText.setText(!TextUtils.isEmpty(item.locationName) ? item.locationName : context.getString(R.string.pending_post_default_address));
            } else {
                locationText.setText(context.getString(R.string.pending_post_default_address));
            }
        } else if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }
        bindImages();
    }

    private void bindImages() {
        if (imageList == null) {
            imageList = (RecyclerView) itemView.findViewById(R.id.rlv_images);
            // Created once per holder with four spans; later binds only swap the adapter's list.
            imageList.setLayoutManager(new GridLayoutManager(context, 4));
            imageList.addItemDecoration(new GridSpacingDecoration(4, context.getResources().getDimensionPixelSize(R.dimen.size_1_dp)));
            imageClickListener = new ItemClickListener<MediaFile>() {
                @Override
                public void onItemClick(View view, int position, MediaFile item) {
                    // Reads the holder's current item at click time, so after a rebind the
                    // listener gets the new post's images.
                    listener.onImageClick(getAdapterPosition(), position, PhotoPostViewHolder.this.item.images);
                }

                @Override
                public boolean onItemLongClick(View view, int position, MediaFile item) {
                    return false;
                }
            };
            imageAdapter = new BaseRecyclerAdapter<MediaFile>(item.images, new ItemDelegate() {
                @Override
                public ItemViewHolder newHolder(ViewGroup parent, int type) {
                    switch (type) {
                        case 1:
                            return new RemainImageHolder(parent, inflateItemView(parent, type));
                        default:
                            return new ImageHolder(parent, new ImageView(parent.getContext()));
                    }
                }

                @Override
                public int getItemType(Object item, int position) {
                    // Only the eighth cell (index 7) uses the layout with the remaining-count
                    // label. Every other cell is a bare ImageView built in code, which is why type
                    // 0 needs no layout id.
                    return position == 7 ? 1 : 0;
                }

                @Override
                public int getLayoutId(int type) {
                    return type == 1 ? R.layout.item_picked_image : 0;
                }
            }, imageClickListener) {
                @Override
                public int getItemCount() {
                    // Caps the grid at eight cells; for example, 12 images still show 8, and the
                    // eighth cell reports the other 4.
                    return Math.min(super.getItemCount(), 8);
                }
            };
            imageList.setAdapter(imageAdapter);
        } else {
            // A different item object is treated as a different post, so the whole grid is
            // refreshed. The same object rebound is diffed against the previous list so only
            // changed cells update. The new list is set before dispatching so the adapter reads it
            // during the updates.
            if (previousItem != item) {
                imageAdapter.items = PhotoPostViewHolder.this.item.images;
                imageAdapter.notifyDataSetChanged();
            } else {
                List<MediaFile> oldItems = imageAdapter.items;
                imageAdapter.items = item.images;
                DiffUtil.calculateDiff(new DiffCallbacks.SimpleDiffCallback(oldItems, item.images)).dispatchUpdatesTo(imageAdapter);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_edit_time:
                listener.onEditTime(getAdapterPosition());
                break;
            case R.id.txt_location:
                if (item.isSelected()) {
                    listener.onLocationClick(getAdapterPosition());
                }
                break;
        }
    }

    static class ImageHolder extends ItemViewHolder<MediaFile> {
        static int imageSize = 0;
        ImageView image;

        ImageHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);
        }

        @Override
        public void initView() {
            if (imageSize == 0) {
                // Computed once for all holders: screen width less two 14dp margins and three 2dp
                // gaps, split four ways. At 1080px and 3x density that is (1080 - 84 - 18) / 4 =
                // 244 after integer division.
                imageSize = (DensityUtil.getScreenWidth(context)
                        - 2 * context.getResources().getDimensionPixelSize(R.dimen.size_14_dp)
                        - 3 * context.getResources().getDimensionPixelSize(R.dimen.size_2_dp)) / 4;
            }
            image = (ImageView) itemView;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new RecyclerView.LayoutParams(imageSize, imageSize));
        }

        @Override
        protected void bindData(MediaFile item) {
            // Skips reloading when the same file is rebound and an image is already shown.
            if (image.getDrawable() == null || previousItem != item) {
                GlideImageLoader.loadImage(image, item.getPath());
            }
        }
    }

    private static class RemainImageHolder extends ImageHolder {
        TextView remainCountText;

        RemainImageHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);
        }

        @Override
        public void initView() {
            image = (ImageView) itemView.findViewById(R.id.img_picked);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Uses the size already computed by ImageHolder, since this initView does not call the
            // parent's.
            params.height = params.width = imageSize;
            image.setLayoutParams(params);

            remainCountText = (TextView) itemView.findViewById(R.id.txt_remain);
        }

        @Override
        protected void bindData(MediaFile item) {
            super.bindData(item);
            if (getAdapterPosition() == 7) {
                // The total list size minus the eight shown: 12 images give "+4", and exactly 8
                // give an empty label.
                int remain = adapter.items.size() - 8;
                if (remain > 0) {
                    remainCountText.setText("+" + remain);
                    return;
                }
            }
            remainCountText.setText("");
        }
    }

    /**
     * Callbacks from the holder; positions are the post's adapter position, and imagePosition
     * indexes into images.
     */
    public interface PhotoPostListener {
        void onEditTime(int position);

        void onLocationClick(int position);

        void onImageClick(int position, int imagePosition, List<MediaFile> images);

        int getImageCount();
    }
}
