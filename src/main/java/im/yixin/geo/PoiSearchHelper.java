/*
 * Runs asynchronous AMap POI searches around a location or within a city and passes results to the
 * overridable onPoisFound. Each search records its query in lastQuery, and the listener accepts
 * only a result whose query matches it, so superseded searches are dropped. A city search that
 * succeeds with no POIs is retried once with the city limit on.
 */
package im.yixin.geo;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.YXGCoordinate;

import java.util.List;

public class PoiSearchHelper {

    /**
     * City of the last city search, reused by the retry.
     */
    String city;

    private final Context context;

    public PoiSearchHelper(Context context) {
        this.context = context;
    }

    // 请注意：如果Poi列表为空，该回调也会被触发
    protected void onPoisFound(List<PoiItem> pois, boolean success) {

    }

    /**
     * Page size is 20; a null location sets no search bound.
     */
    public final void searchNearby(LocationResult location, String keyword, int pageIndex) {
        // 异步搜索
        PoiSearch.Query query = new PoiSearch.Query(keyword,
                "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施");
        query.setPageSize(20);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(poiListener);
        //设置查询中心点
        if (location != null) {
            YXGCoordinate coordinate = location.getCoordinate();
            // Radius is 10000 m for an empty keyword, else 1000 m.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(coordinate.latitude, coordinate.longitude), TextUtils.isEmpty(keyword) ? 10000 : 1000));
        }
        poiSearch.searchPOIAsyn();
        // Nearby searches are never retried; the stored query is the one the listener will accept.
        cityRetry = false;
        lastQuery = query;
    }

    public void searchInCity(String city, String keyword, int pageIndex){
        PoiSearch.Query query = new PoiSearch.Query(keyword,
                "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", city);
        query.setPageSize(20);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(poiListener);
        poiSearch.searchPOIAsyn();

        this.city= city;
        this.cityRetry = true;
        lastQuery = query;
    }

    boolean cityRetry = false;
    /**
     * Copies keyword, page size and page of the empty result's query; clearing cityRetry limits
     * this to one retry.
     */
    void searchWithCityLimit(PoiSearch.Query lastQuery){

        PoiSearch.Query cityQuery = new PoiSearch.Query(lastQuery.getQueryString(),
                "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", city);
        cityQuery.setPageSize(lastQuery.getPageSize());
        cityQuery.setPageNum(lastQuery.getPageNum());
        cityQuery.setCityLimit(true);
        PoiSearch poiSearch = new PoiSearch(context, cityQuery);
        poiSearch.setOnPoiSearchListener(poiListener);
        poiSearch.searchPOIAsyn();

        cityRetry = false;
        this.lastQuery = cityQuery;
    }

    private final PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int code) {
            if (isLastQuery(result.getQuery())) {
                // Only code 1000 counts as success; failures still reach onPoisFound with success
                // false.
                boolean success = code == 1000;

                // an empty city search is retried once with the city limit
                if (cityRetry && success && (result.getPois() == null || result.getPois().size() == 0)) {
                    searchWithCityLimit(result.getQuery());
                } else {
                    // pois may be null or empty here.
                    onPoisFound(result.getPois(), success);
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem item, int code) {

        }
    };

    /**
     * Static, so a search from any instance replaces the query the others accept.
     */
    private static PoiSearch.Query lastQuery = null;
    /**
     * A match clears lastQuery, so each query is accepted at most once.
     */
    private boolean isLastQuery(PoiSearch.Query query) {
        if (lastQuery != null && lastQuery.equals(query)) {
            lastQuery = null;
            return true;
        }
        return false;
    }
}
