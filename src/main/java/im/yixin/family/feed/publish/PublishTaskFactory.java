/*
 * Builds PublishFeedTasks for list feeds and single-media feeds, pairing each task with the
 * matching ResourceProvider and with the same type and family id. When bypassCheck is true, no
 * policy is created and the task gets null as its requirement instead of a PublishPolicy.
 */
package im.yixin.family.feed.publish;

import im.yixin.family.network.FeedRequirementItem;
import im.yixin.family.media.FileInfo;
import im.yixin.family.media.MediaFile;
import im.yixin.geo.model.LocationResult;

import java.util.List;

public class PublishTaskFactory {
    public static PublishFeedTask createListTask(int type, String family, String caption,
                                                 LocationResult geo, long shootTime,
                                                 List<? extends FileInfo> resources,
                                                 boolean bypassCheck) {
        FeedRequirementItem policy = bypassCheck ? null : PublishFeedTask.createPolicy();
        ResourceProvider provider = new ListResourceProvider(type, family, resources);
        // A list feed has no single media URL, so an empty string is stored in its place.
        return new PublishFeedTask(type, family, caption, geo, shootTime, "", provider, policy);
    }

    public static PublishFeedTask createMediaTask(int type, String family, String caption,
                                                  MediaFile media, long shootTime,
                                                  String resourceCaption, String mediaUrl,
                                                  boolean bypassCheck) {
        FeedRequirementItem policy = bypassCheck ? null : PublishFeedTask.createPolicy();
        // The media's geo model goes to both the provider and the task; the task constructor reads
        // it at once, so it must not be null. resourceCaption becomes the resource content, while
        // caption is posted as a comment on the feed.
        ResourceProvider provider = new MediaResourceProvider(type, family, media, resourceCaption,
                media.getGeoModel());
        return new PublishFeedTask(type, family, caption, media.getGeoModel(), shootTime, mediaUrl,
                provider, policy);
    }
}
