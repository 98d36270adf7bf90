/*
 * Contract for the source of a feed's resources. createPlaceholders gives the entries shown while
 * the feed publishes, and uploadResources gives the final ones, which PublishFeedTask swaps in
 * wholesale. It is Serializable because a task built with persist() holds its provider in a
 * non-transient field.
 */
package im.yixin.family.feed.publish;

import im.yixin.family.protobuf.Common;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;

public abstract class ResourceProvider implements Serializable {

    public abstract List<Common.FeedResource> createPlaceholders();

    public abstract List<Common.FeedResource> uploadResources(PublishFeedTask task,
                                                              Common.FeedObject feedObject)
            throws FileNotFoundException, PublishFeedTask.UploadFailedException;
}
