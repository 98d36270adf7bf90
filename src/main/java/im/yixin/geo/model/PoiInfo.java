/*
 * Holds an immutable id and title copied from an AMap PoiItem, and treats two instances as equal
 * only when their ids match.
 */
package im.yixin.geo.model;

import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

/**
 * POI信息
 */
public final class PoiInfo implements Serializable {

    /**
     * Both fields are null, so this instance equals only itself.
     */
    public static final PoiInfo EMPTY = new PoiInfo(null);

    /**
     * poi点ID
     */
    public final String poiId;
    /**
     * poi点名称
     */
    public final String title;

    public PoiInfo(PoiItem poiItem) {
        if (poiItem != null) {
            poiId = poiItem.getPoiId();
            title = poiItem.getTitle();
        } else {
            title = null;
            poiId = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof PoiInfo) {
            PoiInfo poiInfo = (PoiInfo) o;
            // A null id on either side makes two instances unequal, even when both ids are null,
            // unless they are the same object.
            if (poiId == null || poiInfo.poiId == null) {
                return false;
            }
            return poiId.equals(poiInfo.poiId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the id, in line with equals; a null id hashes to 0.
        int result = poiId != null ? poiId.hashCode() : 0;
        return result;
    }
}
