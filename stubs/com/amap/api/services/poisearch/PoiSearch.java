/*
 * Stand-in for the Amap search SDK: POI search over the stand-in's table of places (see
 * com.amap.api.services.Places), by keyword, category, city and distance, a page at a time.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.Places;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches places for a query and reports the page to its listener on the main looper.
 */
public class PoiSearch {

    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Limits the search to a circle around a point; the results then come nearest first.
     */
    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Searches now and delivers the result (code 1000) later, on the main looper.
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, search());
        final OnPoiSearchListener listener = this.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<String> types = TextUtils.isEmpty(query.category) ? null : Arrays.asList(query.category.split("\\|"));
        List<Places.Place> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            PoiItem item = p.item;
            if (!TextUtils.isEmpty(query.keyword) && !item.getTitle().contains(query.keyword)
                    && !item.getSnippet().contains(query.keyword)) {
                continue;
            }
            if (types != null && !types.contains(p.type)) {
                continue;
            }
            if (query.cityLimit && !(item.getCityName().equals(query.city) || p.cityCode.equals(query.city))) {
                continue;
            }
            if (bound != null && p.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius) {
                continue;
            }
            found.add(p);
        }
        if (bound != null) {
            Places.sortByDistance(found, bound.center.getLatitude(), bound.center.getLongitude());
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i).item);
        }
        return page;
    }

    /**
     * What to search: a keyword (empty for any), categories separated by '|' (empty for any),
     * a city (name or city code; it limits the search only with setCityLimit(true)), and the page
     * (0-based) of the given size.
     */
    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String keyword, String category) {
            this(keyword, category, null);
        }

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public String getQueryString() {
            return keyword;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    /**
     * A circle of radius metres around a point.
     */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    /**
     * Receives search results.
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
