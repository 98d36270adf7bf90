/*
 * Uploads a list of local files one after another and turns each into a feed resource that carries
 * its upload URL, its location and its media metadata. createPlaceholders gives the task one empty
 * resource per file, so the feed can be shown before any upload finishes. uploadResources then
 * runs the uploads in list order and fires FeedProgressEvents as each file starts and advances. A
 * failed upload stops the loop with UploadFailedException, so the method either returns one entry
 * per file, in the same order, or returns nothing at all.
 */
package im.yixin.family.feed.publish;

import android.support.annotation.NonNull;
import android.util.Pair;

import im.yixin.app.AppDelegate;
import im.yixin.util.log.Logger;
import im.yixin.base.util.StringUtils;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.feed.event.FeedProgressEvent;
import im.yixin.family.media.FileInfo;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadListener;
import im.yixin.family.upload.UploadResult;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.SessionManager;
import im.yixin.family.util.PhotoMetaUtils;
import im.yixin.geo.model.LocationResult;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is non-transient, so the account id captured at construction stays with the provider
 * and is not read again when the upload runs.
 */
public class ListResourceProvider extends ResourceProvider implements Serializable {

    private static final String TAG = ListResourceProvider.class.getName();

    private String uid;
    private int type;
    private String familyId;
    private List<? extends FileInfo> resources;

    public ListResourceProvider(int type, String familyId, List<? extends FileInfo> resources) {
        this.type = type;
        this.familyId = familyId;
        this.resources = resources;
        // The uid comes from the session that is current when the provider is built, not when
        // uploadResources runs.
        this.uid = SessionManager.getInstance().getCurrentSession().getAccountId();
    }

    @Override
    @NonNull
    public List<Common.FeedResource> createPlaceholders() {
        // One empty FeedResource per file, so the placeholder count matches the number of
        // resources that uploadResources returns on success; an empty file list gives no
        // placeholders and an empty result.
        List<Common.FeedResource> placeholders = new ArrayList<>(resources.size());
        for (int i = 0; i < resources.size(); ++i) {
            placeholders.add(Common.FeedResource.newBuilder().build());
        }
        return placeholders;
    }

    @Override
    @NonNull
    public List<Common.FeedResource> uploadResources(PublishFeedTask task,
                                                     final Common.FeedObject feedObject)
            throws FileNotFoundException, PublishFeedTask.UploadFailedException {

        List<Common.FeedResource> uploadedResources = new ArrayList<>(resources.size());
        final int count = resources.size();
        for (int i = 0; i < count; ++i) {
            FileInfo resource = resources.get(i);
            String path = resource.getPath();
            // This is the share of the whole job already done before file i starts; with count 4,
            // the files start at 0, 0.25, 0.5 and 0.75.
            final float progress = ((float) i) / count;
            UploadInfo uploadInfo = new UploadInfo(path, resource.getMimeType());
            UploadResult uploadResult = NosUploader.getInstance().upload(uploadInfo,
                    new UploadListener() {
                        @Override
                        public void onStart() {
                            YXFEventManager.getInstance().fire(new FeedProgressEvent(task,
                                    feedObject, progress));
                        }

                        @Override
                        public void onSuccess(String url) {

                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onProgress(long uploadedSize, long totalSize) {
                            // Each file covers 1/count of the total, so its own fraction is scaled
                            // down before being added. For example, with count 4, file 1 and half
                            // its bytes sent, the result is 0.25 + 0.5 / 4 = 0.375. This is float
                            // division, so a totalSize of 0 gives NaN or Infinity rather than an
                            // exception.
                            float subProgress = (float) uploadedSize / totalSize;
                            YXFEventManager.getInstance().fire(new FeedProgressEvent(task,
                                    feedObject, progress + subProgress / count));
                        }

                        @Override
                        public void onCanceled() {

                        }
                    });
            // A null result counts the same as a failed one. Throwing here ends the loop, so later
            // files are not tried and the resources built so far are dropped; PublishFeedTask
            // treats this exception type as not recoverable.
            if (uploadResult == null || !uploadResult.isSuccess()) {
                Logger.debug(TAG, "uploadResult:" + uploadResult);
                throw new PublishFeedTask.UploadFailedException();
            } else {
                @SuppressWarnings("unchecked")
                Pair<LocationResult, Long> locationTime = PhotoMetaUtils.getItemLocation(
                        AppDelegate.getAppContext(), resource);
                LocationResult location = locationTime.first;
                // A missing shoot time in the file's metadata becomes 0. A missing location below
                // yields 0 coordinates and empty place strings, and nullToEmpty covers single null
                // address fields.
                long shootTime = locationTime.second == null ? 0 : locationTime.second;
                String url = uploadResult.getUrl();
                uploadedResources.add(Common.FeedResource.newBuilder()
                        .setType(type).setUid(uid).setFamilyId(familyId).setContent(url)
                        .setLat(location == null ? 0 : location.getCoordinate().latitude)
                        .setLon(location == null ? 0 : location.getCoordinate().longitude)
                        .setCity(location == null ?
                                "" : StringUtils.nullToEmpty(location.getAddress().city))
                        .setProvince(location == null ?
                                "" : StringUtils.nullToEmpty(location.getAddress().province))
                        .setCountry(location == null ?
                                "" : StringUtils.nullToEmpty(location.getAddress().country))
                        .setAddress(location == null ?
                                "" : StringUtils.nullToEmpty(location.getAddress().text))
                        .setShootTime(shootTime)
                        .setSize(resource.getSize())
                        .setDuration(resource.getDuration())
                        .setWidth(resource.getWidth()).setHeight(resource.getHeight()).build());
            }
        }
        return uploadedResources;
    }
}
