/*
 * Finds a location, queries places around it or in its city one page at a time, and lists them
 * with pull-to-refresh; a click returns the chosen place to the host activity. Without a place id
 * in the arguments, a location manager runs and onLocated stores its result; with one, the given
 * coordinates are used and a refresh starts at once. refresh restarts at page 0, and loadMore
 * fires when scrolling nears the end. Both go through doSearch, whose callback stores items via
 * updatePoiItems and then calls onSearchFinished. Subclasses choose the search kind, the adapter
 * set-up and the item handling through the protected hooks.
 */
package im.yixin.family.ui.post.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.PoiItem;

import im.yixin.base.util.StringUtils;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseFragment;
import im.yixin.geo.LocationCallback;
import im.yixin.geo.PoiSearchHelper;
import im.yixin.geo.YXLocationManager;
import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.YXGCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PoiFragment extends YXFBaseFragment implements LocationCallback {
    /**
     * Null until setKeyword is called; refresh and loadMore search with an empty string in that
     * case.
     */
    private String keyword;

    private YXLocationManager mLocationManager = null;

    protected LocationResult location = null;
    protected String poiId;
    /**
     * The adapter is given this same list instance, so additions and clears here appear after
     * notifyDataSetChanged.
     */
    protected List<PoiItem> poiItems = new ArrayList<PoiItem>();
    protected double latitude;
    protected double longitude;

    protected RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    protected PoiListAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * The next page to request: refresh and setKeyword reset it to 0, and each successful result
     * advances it by one.
     */
    private int pageIndex = 0;
    /**
     * These flags stop refresh and load-more from starting twice while a request is running. Each
     * is set with compareAndSet and cleared in onSearchFinished or onLocated.
     */
    private AtomicBoolean isLocating = new AtomicBoolean(false);
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    private AtomicBoolean isLoadingMore = new AtomicBoolean(false);
    /**
     * Starts false, so loadMore does nothing until a search has returned a non-empty page.
     */
    private boolean hasMore = false;

    public PoiFragment() {
        // Required empty public constructor
    }

    protected boolean isNearbySearch(){
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            poiId = getArguments().getString("POI_ITEM");
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_poi_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.poi_list);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PoiListAdapter(poiItems, poiId, getActivity(), new PoiListAdapter.ItemCallback() {
            @Override
            public void onItemClick(PoiItem poiItem, int itemType) {
                if(itemType == PoiListAdapter.TYPE_EMPTY){
                    // A tap on the empty row reruns the current keyword from page 0.
                    setKeyword(keyword);
                }else{
                    // Any other row type counts as a pick, including the header, whose item
                    // arrives as null.
                    Intent intent = new Intent();
                    intent.putExtra("POI_ITEM", poiItem);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        configureAdapter(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisiblePosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
                // Example: with 20 rows and the last visible index at 16, 16 >= 20 - 4 triggers a
                // load. The dy > 0 check skips upward scrolls and zero-movement callbacks.
                if (lastVisiblePosition >= layoutManager.getItemCount() - 4 && dy > 0) {
                    loadMore();
                }

            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.poi_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        if(poiId == null) {
            mLocationManager = new YXLocationManager(getActivity(), true, this);
            mLocationManager.start();
        }else{
            // A preselected place skips location lookup and builds a location from the caller's
            // coordinates.
            location = new LocationResult(new YXGCoordinate("", latitude, longitude));
            refresh();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager exists only when no place id was given, hence the null check.
        if(mLocationManager != null){
            mLocationManager.stop();
        }
    }

    private void requestLocation(){
        // start runs even when the flag was already set, so a second request restarts the manager.
        isLocating.compareAndSet(false, true);
        mLocationManager.start();
    }

    protected void refresh(){
        // Without a location this asks for one, stops the spinner and warns the user; it does not
        // retry itself, so a subclass has to call refresh again once located.
        if(location == null){
            requestLocation();
            refreshLayout.setRefreshing(false);
            ToastUtils.showToast(getActivity(), R.string.location_unable_to_get_you);
        }else {
            // A pull while a refresh is still running is ignored until onSearchFinished clears the
            // flag.
            if(isRefreshing.compareAndSet(false, true)) {
                refreshLayout.setRefreshing(true);
                pageIndex = 0;
                // Refresh and load-more search with the keyword setKeyword stored, or an empty
                // one before any.
                doSearch(StringUtils.nullToEmpty(keyword));
            }
        }
    }

    /**
     * Paging continues only while the last page returned items. The footer stays visible until
     * onSearchFinished hides it.
     */
    private void loadMore(){
        if (hasMore) {
            if (location == null) {
                requestLocation();
            } else {
                if (isLoadingMore.compareAndSet(false, true)) {
                    adapter.setFooterVisible(true);
                    adapter.notifyDataSetChanged();
                    doSearch(StringUtils.nullToEmpty(keyword));
                }
            }
        }

    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
        pageIndex = 0;
        doSearch(keyword);
    }

    private void doSearch(String keyword){
        // With no location only a toast appears, and neither updatePoiItems nor onSearchFinished
        // runs.
        if(location == null){
            ToastUtils.showToast(getActivity(), R.string.location_unable_to_get_you);
        }else{
            // Each search makes a new helper whose callback writes into this fragment's list and
            // flags.
            PoiSearchHelper helper = new PoiSearchHelper(getContext()) {
                @Override
                public void onPoisFound(List<PoiItem> items, boolean success) {
                    if (success) {
                        // The current page index is passed, then advanced: page 0 replaces the
                        // list and the next load asks for page 1. Results are stored only when the
                        // search succeeded, for either kind of search.
                        updatePoiItems(items, pageIndex++);
                    }

                    onSearchFinished();
                }
            };
            if(isNearbySearch()){
                helper.searchNearby(location, keyword, pageIndex);
            }else{
                // The in-city search uses the city in the location's address, not its coordinates.
                helper.searchInCity(location.getAddress().city, keyword, pageIndex);
            }
        }

    }

    /**
     * Paging stops on the first empty page. Example: page 0 with 20 items clears the list, stores
     * them and keeps hasMore true; a later empty page sets it false and adds nothing.
     */
    protected void updatePoiItems(List<PoiItem> newItems, int pageIndex){
        hasMore = newItems.size() > 0;
        if(pageIndex == 0) {
            poiItems.clear();
        }
        poiItems.addAll(newItems);
    }

    protected void onSearchFinished(){
        // This runs after every search result, successful or not, so the footer, the spinner and
        // both busy flags always reset.
        adapter.setFooterVisible(false);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        isRefreshing.compareAndSet(true, false);
        isLoadingMore.compareAndSet(true, false);
    }

    @Override
    public void onLocated(LocationResult result) {
        // A result without coordinates clears any earlier location, so the next refresh or
        // loadMore asks for one again.
        if(result.hasCoordinate()) {
            location = result;
            setMenuVisibility(true);
        }else{
            location = null;
            setMenuVisibility(false);
        }
        isLocating.set(false);
    }

    /**
     * Hook called before the adapter is attached to the list, where subclasses turn rows such as
     * the header on or off.
     */
    protected void configureAdapter(PoiListAdapter adapter){

    }

}
