/*
 * Stand-in for the Amap search SDK: one page of a POI search.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * The page of places found for a query.
 */
public class PoiResult {

    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois;
    }

    /**
     * The query this page answers (the instance that was searched).
     */
    public PoiSearch.Query getQuery() {
        return query;
    }

    /**
     * The places of this page; empty, not null, when none.
     */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
