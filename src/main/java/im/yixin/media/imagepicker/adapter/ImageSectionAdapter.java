/*
 * Builds the picker grid as one ImageSection per date group, and gives image cells their height.
 * setItems groups the files by date, rebuilds every section with running offsets and calls
 * notifyDataSetChanged. Each section copies the click listener when it is created, so setListener
 * must run before setItems for its listener to reach the cells.
 */
package im.yixin.media.imagepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import im.yixin.family.media.MediaFile;
import im.yixin.family.util.PhotoMetaUtils;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.ImageUtils;
import im.yixin.media.imagepicker.ui.ImageBaseActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 图库Adapter，提供了Section
 */
public class ImageSectionAdapter extends SectionedRecyclerViewAdapter {

    private ImageBaseActivity activity;
    private ImagePicker imagePicker;
    private int thumbSize;
    private OnImageClickListener listener;

    public ImageSectionAdapter(ImageBaseActivity activity) {
        this.activity = activity;
        this.thumbSize = ImageUtils.getColumnWidth(activity);
        imagePicker = ImagePicker.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder instanceof ImageViewHolder) {
            // Image cells are made as tall as thumbSize, the column width; headers keep the height
            // from their layout.
            holder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize));
        }
        return holder;
    }

    public void setItems(List<MediaFile> items) {
        removeAllSections();

        if (items != null && items.size() > 0) {
            // Sections appear in the map's key order, one section per key.
            Map<String, List<MediaFile>> sections = PhotoMetaUtils.groupByDate(items);
            int sectionOffset = 0;
            for (int i = 0; i < sections.keySet().size(); ++i) {
                String key = (String) sections.keySet().toArray()[i];
                // The camera cell is added only to the last section, and only when isShowCamera is set.
                if (i == sections.keySet().size() - 1 && imagePicker.isShowCamera()) {
                    addSection(new ImageSection(activity, key, sections.get(key), sectionOffset, true, listener));
                } else {
                    addSection(new ImageSection(activity, key, sections.get(key), sectionOffset, false, listener));
                }
                // Offsets accumulate over the groups: group sizes 3, 5 and 2 give offsets 0, 3 and
                // 8.
                sectionOffset += sections.get(key).size();
            }
        } else {
            // With no files, one untitled empty section still exists, so the camera cell appears
            // when the camera is enabled.
            addSection(new ImageSection(activity, "", Collections.<MediaFile>emptyList(), 0, imagePicker.isShowCamera(), listener));
        }

        notifyDataSetChanged();
    }

    public interface OnImageClickListener {
        void onImageClick(View view, MediaFile imageItem, int position);
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }
}
