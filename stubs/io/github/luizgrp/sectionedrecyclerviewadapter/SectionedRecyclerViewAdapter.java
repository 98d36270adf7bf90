/*
 * Stand-in for the sectioned RecyclerView adapter library: lays the sections out one after the
 * other, each as its header row followed by its item rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays sections end to end, each as a header row then its item rows, with view type section index
 * times six plus the row kind; unlike the library, every section here always has a header and
 * never a footer, loading state or hidden flag.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    private static final int VIEW_TYPE_QTY = 6;

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / VIEW_TYPE_QTY);
        boolean header = viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.headerResourceId : section.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            int size = section.getContentItemsTotal() + 1;
            if (position < size) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= size;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.getContentItemsTotal() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getContentItemsTotal() + 1;
            if (position < size) {
                return i * VIEW_TYPE_QTY + (position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
            }
            position -= size;
        }
        return -1;
    }

    /**
     * The kind of row at position: VIEW_TYPE_HEADER or VIEW_TYPE_ITEM_LOADED.
     */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }
}
