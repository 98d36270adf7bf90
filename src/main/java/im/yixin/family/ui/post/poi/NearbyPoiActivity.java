/*
 * Lets the user pick a place, from a list around them or from a keyword search, and hands it back
 * to the launching activity. onCreate puts a nearby-list fragment tagged "nearby" into the
 * container and passes on a preselected id and coordinates as its arguments when the launcher
 * supplied an id. Typing in the search box goes through one shared Handler and, after a pause,
 * adds a search-result fragment on top in the same container with a back-stack entry. Clearing the
 * box cancels any queued search and removes that fragment. The search fragment calls
 * onResultsLoaded to hide the nearby list, while the fragments themselves set the result and
 * finish on a pick.
 */
package im.yixin.family.ui.post.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;

public class NearbyPoiActivity extends YXFBaseActivity implements PoiSearchResultFragment.SearchResultListener {
    EditText searchEditText;
    /**
     * One handler holds the pending debounced search. removeCallbacksAndMessages(null) on it
     * cancels whatever is queued, and is used on each new keystroke, on clearing the box and in
     * onDestroy.
     */
    Handler handler = new Handler();
    private PoiNearbyListFragment nearbyFragment;
    private PoiSearchResultFragment searchFragment;

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NearbyPoiActivity.class), requestCode);
    }

    /**
     * The extras use the same keys that PoiFragment reads from its arguments, and onCreate copies
     * them across only when the id is non-null.
     */
    public static void startWithPoi(Activity activity, int requestCode, double latitude, double longitude, String selectedPoiId){
        Intent intent = new Intent(activity, NearbyPoiActivity.class);
        intent.putExtra("POI_ITEM", selectedPoiId);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_poi);
        findViewById(R.id.cancelTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initSearchInput();

        // The tag lookup comes first so that a fragment the manager restored after recreation is
        // reused rather than a second list being added.
        nearbyFragment = (PoiNearbyListFragment) getSupportFragmentManager().findFragmentByTag("nearby");
        if (nearbyFragment == null) {
            nearbyFragment = findOrCreateFragment(PoiNearbyListFragment.class);
            Intent intent = getIntent();
            String selectedPoiId = intent.getStringExtra("POI_ITEM");
            if(selectedPoiId != null){
                Bundle bundle = new Bundle();
                bundle.putString("POI_ITEM", selectedPoiId);
                // The 0 defaults apply only when a launcher gave an id without coordinates.
                bundle.putDouble("LATITUDE", intent.getDoubleExtra("LATITUDE", 0));
                bundle.putDouble("LONGITUDE", intent.getDoubleExtra("LONGITUDE", 0));
                nearbyFragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, nearbyFragment, "nearby").commit();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns the fragment the manager reports for the container when it is of the requested
     * class, otherwise a new one made with its public no-arg constructor; if reflection fails it
     * returns null.
     */
    private <T> T findOrCreateFragment(Class<T> clazz) {
        T fragment = (T) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null || !clazz.isInstance(fragment)) {
            try {
                fragment = clazz.newInstance();
            } catch (InstantiationException e) {
                fragment = null;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                fragment = null;
                e.printStackTrace();
            }
        }
        return fragment;
    }

    private void initSearchInput(){
        searchEditText = (EditText) findViewById(R.id.search_text);
        searchEditText.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchPoi(s.toString());
                }else{
                    handler.removeCallbacksAndMessages(null);
                    restoreNearbyList();
                }
            }
        });
        searchEditText.setFocusable(false);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
    }

    /**
     * Debounce example: typing "ca" and then "caf" within 800 ms cancels the "ca" run, so only
     * "caf" is searched, 800 ms after the last change.
     */
    void searchPoi(final String keyword){
        // debounce typing before running the search
        handler.removeCallbacksAndMessages(null);
        Runnable doSearch = new Runnable() {
            @Override
            public void run() {
                showSearchResults();
                // showSearchResults runs first so the fragment is attached and has its views
                // before search reads its location and later touches its list.
                searchFragment.search(keyword);
            }
        };
        handler.postDelayed(doSearch, 800);

    }

    void showSearchResults(){
        searchFragment = findOrCreateFragment(PoiSearchResultFragment.class);
        if(!searchFragment.isAdded()){
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, searchFragment, "search").addToBackStack("search").commit();
            // Running the transaction now, instead of queuing it, creates the fragment's views
            // inside this same runnable, before search is called.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void restoreNearbyList(){
        // onResultsLoaded had hidden the nearby list, so it is shown again when the search text is
        // cleared.
        nearbyFragment.getView().setVisibility(View.VISIBLE);
        if (searchFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // After popping any search fragment this still sets RESULT_CANCELED and finishes, so back
        // always leaves the activity without a pick.
        nearbyFragment.recyclerView.setVisibility(View.GONE);
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResultsLoaded() {
        // The nearby list is hidden only while isInActivityStack reports true, leaving the search
        // results as the only visible list.
        if(isInActivityStack()){
            nearbyFragment.getView().setVisibility(View.GONE);
        }
    }
}
