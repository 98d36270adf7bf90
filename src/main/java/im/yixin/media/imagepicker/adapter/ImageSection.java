/*
 * Binds one dated group of media files in the picker grid: a header with the group title and a
 * select-all box, then one cell per file, plus a camera cell at the end when showCamera is set.
 * Ticks, masks and the select-all box are read from the ImagePicker selected list when a cell is
 * bound, and clicks change the selection through setItemSelected. A click on a cell reaches the
 * listener with a grid-wide index, the local position plus sectionOffset. Video cells load their
 * thumbnails on a background task tied to the cell, so a result that arrives late is not drawn on
 * a reused cell.
 */
package im.yixin.media.imagepicker.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import im.yixin.util.DateFormatter;
import im.yixin.util.ToastUtils;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.media.MediaFile;
import im.yixin.family.qupai.QupaiLauncher;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.ImageUtils;
import im.yixin.media.imagepicker.ui.ImageBaseActivity;
import im.yixin.stat.StatTracker;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Section
 */
public class ImageSection extends StatelessSection {
    private ImagePicker imagePicker;
    private ImageBaseActivity activity;

    /**
     * Taken from ImagePicker at construction and read later for each checkbox, each mask and the
     * select-all box.
     */
    private ArrayList<MediaFile> selectedItems;
    /**
     * Total number of items in all earlier sections; it is added to local positions so the
     * listener gets a grid-wide index.
     */
    private int sectionOffset = 0;
    private String title;
    private List<MediaFile> items;
    private int thumbSize;
    private boolean showCamera;
    private SectionHeaderViewHolder header;
    private ImageSectionAdapter.OnImageClickListener listener;

    public ImageSection(ImageBaseActivity activity, String title, List<MediaFile> items, int sectionOffset, boolean showCamera, ImageSectionAdapter.OnImageClickListener listener) {
        super(R.layout.adapter_image_list_section, R.layout.adapter_image_list_item);
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.showCamera = showCamera;
        this.listener = listener;
        this.sectionOffset = sectionOffset;

        imagePicker = ImagePicker.getInstance();
        selectedItems = imagePicker.getSelectedImages();
        // Square cell edge from the column width, used as the load size for image thumbnails.
        thumbSize = ImageUtils.getColumnWidth(activity);
    }

    @Override
    public int getContentItemsTotal() {
        // The camera takes one extra slot. For example, 5 files with the camera give 6 cells, and
        // position 5 is the camera.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder vh = (ImageViewHolder) holder;
        //如果显示拍照，则最后一个位置处理为拍照
        if (showCamera && position == getContentItemsTotal() - 1) {
            // The camera cell has no duration label, checkbox or loaded image. Clearing the
            // container tag makes a video task still running for this holder drop its result, so
            // it cannot draw over the camera icon.
            vh.timeMask.setVisibility(View.GONE);
            vh.checkBox.setVisibility(View.GONE);
            vh.thumb.setImageResource(R.drawable.icon_photo_normal);
            vh.thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            vh.itemView.setBackgroundResource(R.drawable.selector_grid_camera_bg);
            vh.container.setTag(null);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In video mode the camera cell shows an empty dialog and launches video
                    // capture. Otherwise it takes a photo, asking for the camera permission first
                    // if it is not yet granted.
                    if(imagePicker.isVideoMode()) {
                        StatTracker.track("VideoAlbumSelect", "Post");
                        DialogMaker.showEmpty(activity);
                        QupaiLauncher.launchDefault(activity);
                    } else {
                        StatTracker.track("PhotoAlbumTakePhoto", "Post");
                        if (!activity.hasPermission(Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
                        } else {
                            ImageActivityLauncher.openImageTake(activity, 1001, imagePicker.getConfig());
                        }

                    }
                }
            });
        } else {
            // Positions here are always below items.size(), because the camera slot, when present,
            // was handled above.
            final MediaFile item = getItemAt(position);
            vh.itemView.setBackgroundResource(0);
            vh.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Example: local position 2 in a section whose earlier sections hold 8
                        // items reports 10.
                        listener.onImageClick(vh.container, item, position + sectionOffset);
                    }
                }
            });
            vh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when onClick runs, so isChecked is the new
                    // state.
                    int maxCount = imagePicker.getMaxCount();
                    // Example: with a limit of 9 and 9 already selected, ticking another cell
                    // shows the toast and unticks the box, leaving the selection unchanged.
                    if (vh.checkBox.isChecked() && selectedItems.size() >= maxCount) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.choose_max_num, maxCount), Toast.LENGTH_SHORT).show();
                        vh.checkBox.setChecked(false);
                        vh.mask.setVisibility(View.GONE);
                    } else {
                        if(vh.checkBox.isChecked()) {
                            StatTracker.track("PhotoAlbumSelectPhoto", "Post");
                        } else {
                            StatTracker.track("PhotoAlbumDeselectPhoto", "Post");
                        }
                        // Records the change in ImagePicker first; the mask then follows the new
                        // checked state.
                        imagePicker.setItemSelected(position, item, vh.checkBox.isChecked());
                        vh.mask.setVisibility(vh.checkBox.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }
            });

            if (header != null) {
                header.chooseAll.setChecked(selectedItems.containsAll(items));
            }

            // In single mode the checkbox is hidden. In multi mode the box and mask are reset from
            // selectedItems on every bind, because a recycled holder may still show the previous
            // item's state.
            if (!imagePicker.isSingleMode()) {
                vh.checkBox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    vh.mask.setVisibility(View.VISIBLE);
                    vh.checkBox.setChecked(true);
                } else {
                    vh.mask.setVisibility(View.GONE);
                    vh.checkBox.setChecked(false);
                }
            } else {
                vh.checkBox.setVisibility(View.GONE);
            }


            // Videos get a duration label and a MediaStore thumbnail; images go through the sort
            // mode loader at thumbSize.
            if (item.isVideo()) {
                vh.timeMask.setVisibility(View.VISIBLE);
                // The getDuration value is divided by 1000 and truncated; for example, 65400
                // becomes 65.
                vh.timeMask.setText(DateFormatter.formatDuration((int) (item.getDuration() / 1000f)));
                // doInBackground runs off the main thread and onPostExecute runs back on it, so
                // the bitmap is set on the UI thread.
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        vh.container.setTag(this);//与viewholder关联，确保加载对应的视频而不显示其他的
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return loadThumbnail((Void[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        showThumbnail((Bitmap) o);
                    }

                    protected Bitmap loadThumbnail(Void... params) {
                        if(vh.thumb.getTag() instanceof AsyncTask) {
                            ((AsyncTask)vh.thumb.getTag()).cancel(true);
                        }
                        Bitmap bitmap = null;
                        try {
                            // A failure in getThumbnail is caught and printed, and the task then
                            // returns a null bitmap.
                            bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), item.getMediaId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return bitmap;
                    }

                    protected void showThumbnail(Bitmap result) {
                        super.onPostExecute(result);

                        // Only the task still stored on the container may draw. Binding the holder
                        // again, to another video, an image or the camera cell, replaces or clears
                        // the tag, so a late result is dropped.
                        if(vh.container.getTag() == this) {
                            vh.thumb.setImageBitmap(result);
                        }
                    }
                }.execute(new Void[0]);
            } else {
                vh.timeMask.setVisibility(View.GONE);
                // Clearing the tag makes any video task still running for this holder discard its
                // bitmap.
                vh.container.setTag(null);
                imagePicker.getSortMode().displayImage(activity, item.getPath(), vh.thumb, thumbSize, thumbSize);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        SectionHeaderViewHolder vh = (SectionHeaderViewHolder) holder;
        vh.title.setText(title);

        if (!imagePicker.isSingleMode()) {
            vh.chooseAll.setVisibility(View.VISIBLE);
            // For an empty section containsAll returns true, so the box starts ticked.
            vh.chooseAll.setChecked(selectedItems.containsAll(items));
            vh.chooseAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vh.chooseAll.isChecked()) {
                        // When the selection is already full, the tick is reverted with a toast
                        // and nothing more is selected.
                        if (imagePicker.getSelectedImages().size() == imagePicker.getMaxCount()) {
                            Context context = vh.itemView.getContext();
                            ToastUtils.showMessage(context.getApplicationContext(), context.getString(R.string.choose_max_num, imagePicker.getMaxCount()));
                            vh.chooseAll.setChecked(false);
                        } else {
                            StatTracker.track("PhotoAlbumSelectAll", "Post");
                            // Selects items in order until there is no room left. For example,
                            // with a limit of 9, 4 already selected and 10 items, 5 more are
                            // selected.
                            for (int i = 0; i < items.size() && imagePicker.getSelectedImages().size() < imagePicker.getMaxCount(); i++) {
                                MediaFile imageItem = items.get(i);
                                imagePicker.setItemSelected(i, imageItem, true);
                            }
                        }
                    } else {
                        // Unticking calls deselect on every file of this section, whether or not
                        // that file was selected.
                        for (int i = 0; i < items.size(); i++) {
                            MediaFile imageItem = items.get(i);
                            imagePicker.setItemSelected(i, imageItem, false);
                        }
                    }
                }
            });
        } else {
            vh.chooseAll.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a local content position to its file; valid only from 0 to items.size() - 1.
     */
    private MediaFile getItemAt(int position) {
        return items.get(position);
    }
}
