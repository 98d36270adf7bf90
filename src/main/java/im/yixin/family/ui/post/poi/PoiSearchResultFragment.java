/*
 * City-wide search variant of the place list. It takes its host activity as a SearchResultListener
 * when it can, keeps the list hidden until a search completes, then shows either the results or
 * the empty row and notifies the listener. A keyword that arrives before any location is held and
 * run from onLocated.
 */
package im.yixin.family.ui.post.poi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import im.yixin.geo.model.LocationResult;

public class PoiSearchResultFragment extends PoiFragment {

    /**
     * Stays null when the host activity does not implement the interface, and the callback is then
     * skipped.
     */
    SearchResultListener listener;
    private String pendingKeyword = null;

    public PoiSearchResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof SearchResultListener){
            listener = (SearchResultListener)context;
        }
    }

    public interface SearchResultListener{
        void onResultsLoaded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list stays hidden until the first search finishes.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isNearbySearch() {
        return false;
    }

    public void search(String keyword) {
        if(location == null){
            // Only the latest keyword is kept, so quick successive searches before locating run
            // once, with the last one.
            pendingKeyword = keyword;
        }else{
            pendingKeyword = null;
            setKeyword(keyword);
        }
    }

    @Override
    public void onLocated(LocationResult result) {
        super.onLocated(result);
        // pendingKeyword is cleared once run, so a later located callback does not run it again.
        if(result.hasCoordinate() && pendingKeyword != null){
            String keyword = pendingKeyword;
            pendingKeyword = null;
            setKeyword(keyword);
        }
    }

    @Override
    protected void onSearchFinished() {
        // The list is shown either way, and only the empty row differs. This happens before super
        // so the new count is in place when super notifies the adapter.
        if(poiItems.size() != 0){
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setEmptyVisible(false);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setEmptyVisible(true);
        }
        super.onSearchFinished();
        if(listener != null){
            listener.onResultsLoaded();
        }
    }

    @Override
    protected void configureAdapter(PoiListAdapter adapter) {
        super.configureAdapter(adapter);
        adapter.setHeaderVisible(false);
    }
}
