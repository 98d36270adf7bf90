/*
 * Publishes one family feed as a persistent job. prepare builds a FeedObject from the stored
 * fields, with the ResourceProvider's placeholders as its resources, and announces it. execute
 * uploads the resources, swaps them in for the placeholders, sends the feed to the family's feed
 * service and, if a caption was given, posts it as a comment on the created feed. Progress,
 * results and deferrals go out as events on YXFEventManager that carry the placeholder feedObject,
 * so listeners can match them to the item shown since prepare. prepare must run before execute,
 * because feedObject is transient and is only built there.
 */
package im.yixin.family.feed.publish;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import im.yixin.app.AppDelegate;
import im.yixin.util.log.Logger;
import im.yixin.base.util.StringUtils;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.feed.event.FeedJobEvent;
import im.yixin.family.feed.event.FeedProgressEvent;
import im.yixin.family.feed.event.FeedRequirementEvent;
import im.yixin.family.feed.event.FeedUpdateEvent;
import im.yixin.family.job.FeedJobTask;
import im.yixin.family.job.JobParams;
import im.yixin.family.network.Deferral;
import im.yixin.family.network.FeedRequirementItem;
import im.yixin.family.protobuf.Common;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.event.feed.FeedEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.geo.model.LocationResult;

import java.util.List;
import java.util.UUID;

public class PublishFeedTask extends FeedJobTask {

    public static class FeedRejectedException extends Exception {
    }

    public static class UploadFailedException extends Exception {
    }

    private static final String TAG = PublishFeedTask.class.getName();

    private String uid;
    private String familyId;
    private int type;
    private String caption;
    private double latitude;
    private double longitude;
    private String city;
    private String province;
    private String country;
    private String address;
    private long shootTime;
    private long id;
    private String mediaUrl;
    private ResourceProvider resourceProvider;

    /**
     * These fields are transient. After the task is deserialized, the cancel flag reads false
     * again, the three getters below fetch fresh instances on first use, and feedObject stays null
     * until prepare runs.
     */
    private transient boolean cancelled = false;

    private transient FamilySession session;
    private transient FamilyFeedManager service;
    private transient YXFEventManager eventManager;
    private transient Common.FeedObject feedObject;

    /**
     * geo must not be null, since its coordinate and address are read at once. Null address parts
     * become empty strings, and so does a null caption.
     */
    public PublishFeedTask(int type, String familyId, String caption, @NonNull LocationResult geo,
                           long shootTime, String mediaUrl, ResourceProvider resourceProvider,
                           FeedRequirementItem feedRequirementItem) {
        super(JobParams.newBuilder().addRequirement(feedRequirementItem).persist().build());
        this.uid = getSession().getAccountId();
        this.type = type;
        this.familyId = familyId;
        this.caption = StringUtils.nullToEmpty(caption);
        this.latitude = geo.getCoordinate().latitude;
        this.longitude = geo.getCoordinate().longitude;
        this.city = StringUtils.nullToEmpty(geo.getAddress().city);
        this.province = StringUtils.nullToEmpty(geo.getAddress().province);
        this.country = StringUtils.nullToEmpty(geo.getAddress().country);
        this.address = StringUtils.nullToEmpty(geo.getAddress().text);
        this.shootTime = shootTime;
        this.mediaUrl = mediaUrl;
        this.resourceProvider = resourceProvider;
        // draw random ids until one is not positive
        do {
            // randomUUID sets the variant bits in the low half, so the top bit of
            // getLeastSignificantBits is always 1 and the first draw is already negative.
            id = UUID.randomUUID().getLeastSignificantBits();
        } while (id > 0);
    }

    public FamilySession getSession() {
        if (session == null) {
            session = SessionManager.getInstance().getCurrentSession();
        }
        return session;
    }

    public FamilyFeedManager getService() {
        if (service == null) {
            // The service is bound to this task's familyId and is cached after the first lookup.
            service = getSession().getFeedManager(familyId);
        }
        return service;
    }

    public YXFEventManager getEventManager() {
        if (eventManager == null) {
            eventManager = YXFEventManager.getInstance();
        }
        return eventManager;
    }

    @Override
    public void prepare() {
        feedObject = Common.FeedObject.newBuilder().setType(type).setUid(uid).setFamilyId(familyId)
                .setLat(latitude).setLon(longitude)
                .setCity(city).setProvince(province).setCountry(country).setAddress(address)
                .setShootTime(shootTime).setId(id).setMediaUrl(mediaUrl).addAllResources(
                        resourceProvider.createPlaceholders()).build();
        getEventManager().fire(new FeedJobEvent(-1879048190, this, feedObject));
    }

    @Override
    public void execute() throws Exception {
        getEventManager().fire(new FeedProgressEvent(this, feedObject, 0));
        List<Common.FeedResource> resources = resourceProvider.uploadResources(this, feedObject);
        // Every other field of the placeholder feed is kept, including its local id; only the
        // resource list is replaced with the uploaded one.
        Common.FeedObject newObject = Common.FeedObject.newBuilder(feedObject).clearResources().addAllResources(
                resources).build();
        FeedEvent feedEvent = getService().addFeed(newObject);
        // A reply that has a cause is treated as a refusal, and FeedRejectedException is marked as
        // not recoverable below.
        if (feedEvent.hasCause()) {
            Logger.debug(TAG, "addFeedEvent:" + feedEvent.getCode() + "#" + feedEvent.getErrorMessage());
            throw new FeedRejectedException();
        }
        Common.FeedObject newFeed = feedEvent.getFeed();
        // The update event carries both the returned feed and the placeholder, so listeners can
        // replace one with the other. The caption comment uses the returned feed's id, not the
        // local id.
        YXFEventManager.getInstance().fire(new FeedUpdateEvent(this, newFeed, feedObject));
        if (!TextUtils.isEmpty(caption)) getService().commentFeed(newFeed.getId(), caption);
    }

    @Override
    public void onSucceeded() {
        getEventManager().fire(new FeedJobEvent(-1879048187, this, feedObject));
    }

    @Override
    public void onFailed(Exception exception) {
        Logger.debug(TAG, "onFailed:" + exception);
        getEventManager().fire(new FeedJobEvent(-1879048188, this, feedObject));
    }

    @Override
    public void onDeferred(Deferral deferral) {
        Logger.debug(TAG, "onDeferred:" + deferral);
        getEventManager().fire(new FeedRequirementEvent(this, feedObject, deferral));
    }

    @Override
    public boolean shouldRetry(Exception e) {
        return true;
    }

    @Override
    public boolean isRecoverable(Exception e) {
        // Upload failures and rejections are final. Any other exception, such as a
        // FileNotFoundException from a provider, counts as recoverable, and shouldRetry accepts
        // every exception.
        return !(e instanceof UploadFailedException || e instanceof FeedRejectedException);
    }

    public static FeedRequirementItem createPolicy() {
        return new PublishPolicy(AppDelegate.getAppContext(), 2);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }
}
