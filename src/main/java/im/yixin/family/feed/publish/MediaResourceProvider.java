/*
 * Supplies the single resource for a feed built around one media file, without sending any file.
 * The resource's content is the caption text, and its size is the media's width and height.
 * createPlaceholders and uploadResources each yield exactly one resource, so the placeholder slot
 * and the final entry line up.
 */
package im.yixin.family.feed.publish;

import android.support.annotation.NonNull;

import im.yixin.family.media.MediaFile;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.SessionManager;
import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.GeoAddress;
import im.yixin.geo.model.YXGCoordinate;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaResourceProvider extends ResourceProvider implements Serializable {

    private String uid;
    private int type;
    private String familyId;
    private MediaFile media;
    private String caption;
    private LocationResult location;

    public MediaResourceProvider(int type, String familyId, @NonNull MediaFile media, String caption,
                                 LocationResult location) {
        this.type = type;
        this.familyId = familyId;
        this.media = media;
        this.caption = caption;
        this.location = location;
        // The account id is read once here from the current session; it goes into the resource
        // together with the type and the family id.
        this.uid = SessionManager.getInstance().getCurrentSession().getAccountId();
    }

    @Override
    public List<Common.FeedResource> createPlaceholders() {
        List<Common.FeedResource> resources = new ArrayList<>(1);
        resources.add(Common.FeedResource.newBuilder().build());
        return resources;
    }

    @Override
    public List<Common.FeedResource> uploadResources(PublishFeedTask task,
                                                     Common.FeedObject feedObject)
            throws FileNotFoundException, PublishFeedTask.UploadFailedException {

        // The result is built only from fields set in the constructor, so calling this twice gives
        // equal resources, and none of the declared exceptions is thrown.
        List<Common.FeedResource> resources = new ArrayList<>(1);
        YXGCoordinate coord = location != null ? location.getCoordinate() : null;
        GeoAddress addr = location != null ? location.getAddress() : null;
        double latitude = coord != null ? coord.latitude : 0;
        double longitude = coord != null ? coord.longitude : 0;
        String city = addr != null ? addr.city : "";
        String province = addr != null ? addr.province : "";
        String country = addr != null ? addr.country : "";
        long shootTime = System.currentTimeMillis();
        resources.add(Common.FeedResource.newBuilder().setType(type)
                .setUid(uid).setFamilyId(familyId).setContent(caption)
                .setWidth(media.getWidth()).setHeight(media.getHeight()).build());
        return resources;
    }
}
