/*
 * Nearby variant of the place list: it shows the header row, refreshes as soon as a location
 * arrives or warns when there is none, and moves the preselected place to the top of the first
 * page.
 */
package im.yixin.family.ui.post.poi;

import com.amap.api.services.core.PoiItem;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.geo.model.LocationResult;

import java.util.List;

public class PoiNearbyListFragment extends PoiFragment {

    public PoiNearbyListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onLocated(LocationResult result) {
        super.onLocated(result);
        if(result.hasCoordinate()){
            // The base onLocated has already stored the location, so refresh can search straight
            // away.
            refresh();
        }else{
            ToastUtils.showToast(getActivity(), R.string.location_unable_to_get_you);
        }
    }

    @Override
    protected void configureAdapter(PoiListAdapter adapter) {
        super.configureAdapter(adapter);
        adapter.setHeaderVisible(true);
    }

    @Override
    protected void updatePoiItems(List<PoiItem> newItems, int pageIndex) {
        PoiItem targetItem = null;
        if(poiId != null) {
            for (PoiItem item : newItems) {
                if (item.getPoiId().equals(poiId)) {
                    targetItem = item;
                    newItems.remove(item);
                    break;
                }
            }
        }

        super.updatePoiItems(newItems, pageIndex);

        if(pageIndex == 0 && targetItem != null){
            poiItems.add(0, targetItem);
        }
    }
}
