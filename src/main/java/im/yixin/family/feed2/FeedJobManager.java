/*
 * Tracks one account's feed publish jobs per family and turns queue events into the events
 * listeners receive. onEvent takes FeedJobEvent subclasses and files a FeedPublishEvent for each
 * feed in the added, succeeded, failed or deferred map, keyed by family id and then by feed id. It
 * then calls scheduleNextJobs, which decides whether each family has gone idle. dispatch stamps
 * fresh counts onto countable events before firing them. resumeFailedPost and resumeDeferredPost
 * lift holds on parked jobs so the queue can rerun them, and stopJobQueue detaches from the event
 * bus and stops the queue.
 */
package im.yixin.family.feed2;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import im.yixin.app.AppDelegate;
import im.yixin.util.log.Logger;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.feed.event.FeedAddEvent;
import im.yixin.family.feed.event.FeedCountable;
import im.yixin.family.feed.event.FeedDeferredEvent;
import im.yixin.family.feed.event.FeedJobEvent;
import im.yixin.family.feed.event.FeedProgressEvent;
import im.yixin.family.feed.event.FeedPublishEvent;
import im.yixin.family.feed.event.FeedRemoveEvent;
import im.yixin.family.feed.event.FeedRequirementEvent;
import im.yixin.family.feed.event.FeedSuccessEvent;
import im.yixin.family.feed.event.FeedUpdateEvent;
import im.yixin.family.feed.event.UploadRetryInfo;
import im.yixin.family.feed.event.UploadTaskInfo;
import im.yixin.family.feed.publish.NeverDeferred;
import im.yixin.family.feed.publish.PublishFeedTask;
import im.yixin.family.feed.publish.PublishPolicy;
import im.yixin.family.feed.publish.PublishTaskFactory;
import im.yixin.family.info.DebugConfig;
import im.yixin.family.job.FeedJobQueue;
import im.yixin.family.job.FeedJobTask;
import im.yixin.family.job.callback.FeedJobCallback;
import im.yixin.family.network.Deferral;
import im.yixin.family.media.FileInfo;
import im.yixin.family.media.MediaFile;
import im.yixin.family.protobuf.Common;
import im.yixin.geo.model.LocationResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedJobManager implements YXFEventManager.Listener {

    private static final String TAG = FeedJobManager.class.getName();

    private String uid;
    private FeedJobQueue jobQueue;
    private YXFEventManager eventManager;
    /**
     * Handle returned by register and passed back to unregister in stopJobQueue.
     */
    private Object eventProxy;

    // logic for event handing
    private Map<String, LongSparseArray<FeedPublishEvent>> addedFeeds = new HashMap<>();
    /**
     * Holds the successes since the family last went idle; scheduleNextJobs clears it, so its size
     * is a per-batch count.
     */
    private Map<String, LongSparseArray<FeedPublishEvent>> succeededFeeds = new HashMap<>();
    /**
     * Holds jobs parked behind a NeverDeferred; an entry stays until a progress or remove event
     * arrives for that feed.
     */
    private Map<String, LongSparseArray<FeedPublishEvent>> failedFeeds = new HashMap<>();
    /**
     * Holds jobs parked by any other requirement; an entry is cleared by the same events as a
     * failed one.
     */
    private Map<String, LongSparseArray<FeedPublishEvent>> deferredFeeds = new HashMap<>();
    /**
     * Per family, the retry info or parked-job event sent when the family last went idle, which
     * dispatchFamilyJobs replays.
     */
    private Map<String, YXFEvent> lastEvents = new HashMap<>();

    public FeedJobManager(String uid) {
        this.uid = uid;
        // The queue id embeds uid, so each account builds a separate queue.
        this.jobQueue = FeedJobQueue.builder(AppDelegate.getAppContext())
                .setMode(1)
                .setCallback(new FeedJobCallback())
                .setId("Family-Feed-Job-UID-" + uid)
                .build();
        this.eventManager = YXFEventManager.getInstance();
        // Registering only after jobQueue is built matters because onEvent calls jobQueue.addJob
        // in the failure case.
        this.eventProxy = this.eventManager.register(this);
    }

    public void publishLocationFeed(int feedType, String familyId, String message,
                                    @NonNull LocationResult locationResult, long shootTime,
                                    List<? extends FileInfo> multipleFiles, boolean bypassCheck) {
        // Only enqueues the task; the maps change later, when onEvent receives the queue's events
        // for this task.
        final PublishFeedTask publishTask = PublishTaskFactory.createListTask(feedType, familyId, message,
                locationResult, shootTime, multipleFiles, bypassCheck);
        jobQueue.addJob(publishTask);
    }

    public void publishFeed(int feedType, String familyId, String message,
                            MediaFile singleFile, String fileUrl, String thumbUrl, boolean bypassCheck) {
        // Unlike publishLocationFeed, this stamps the task with the current time instead of a
        // caller-given shoot time.
        final PublishFeedTask publishTask = PublishTaskFactory.createMediaTask(feedType, familyId,
                message, singleFile, System.currentTimeMillis(), fileUrl, thumbUrl, bypassCheck);
        jobQueue.addJob(publishTask);
    }

    /**
     * Works only for a job now in the failed set. It removes the job's first NeverDeferred hold
     * and asks the queue to recheck. The failed entry itself is cleared later, when progress for
     * that feed arrives.
     */
    public boolean resumeFailedPost(String familyId, long jobcode) {
        // jobcode is a feed id, since every map is keyed by getFeedObject().getId(); a miss
        // returns false without touching the queue.
        FeedPublishEvent feedPublishEvent = getJob(familyId, jobcode, failedFeeds);
        if (feedPublishEvent != null) {
            List<Deferral> deferrals = feedPublishEvent.getJob().getDeferrals();
            Iterator<Deferral> iterator = deferrals.iterator();
            while (iterator.hasNext()) {
                Deferral first = iterator.next();
                if (first instanceof NeverDeferred) {
                    deferrals.remove(first);
                    // recheck lets the queue reconsider the job once its hold is gone; the return
                    // just below ends the loop before iterator.next can run on the changed list.
                    jobQueue.recheck();
                    // sanity check: the job should still be tracked as added
                    if (getJob(familyId, jobcode, addedFeeds) == null) {
                        // This only logs; the method still returns true.
                        Logger.warn(TAG, "manuallyResumeFailedPostFeed id:" + jobcode + " not in postAddedFeedJobs");
                    }
                    return true;
                }
            }
        }

        // Reached when the job is not in the failed map or carries no NeverDeferred.
        return false;
    }

    /**
     * Sets bypassCheck on a deferred job's first PublishPolicy deferral so the queue can run it
     * again. Returns false when the job is not deferred or has no such policy. The deferred
     * entry is cleared on the feed's next progress event.
     */
    public boolean resumeDeferredPost(String familyId, long jobCode) {
        // Looks only in deferredFeeds, so a job parked in failedFeeds returns false here.
        FeedPublishEvent feedPublishEvent = getJob(familyId, jobCode, deferredFeeds);
        if (feedPublishEvent != null) {
            List<Deferral> deferrals = feedPublishEvent.getJob().getDeferrals();
            for (Deferral deferral : deferrals) {
                if (deferral instanceof PublishPolicy) {
                    ((PublishPolicy) deferral).setBypassCheck(true);
                    // Only the first PublishPolicy is changed; the job's other deferrals stay as
                    // they are.
                    jobQueue.recheck();
                    // sanity check: the job should still be tracked as added
                    if (getJob(familyId, jobCode, addedFeeds) == null) {
                        // This only logs; the method still returns true.
                        Logger.warn(TAG, "manuallyResumeFailedPostFeed id:" + jobCode + " not in postAddedFeedJobs");
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onEvent(YXFEvent event) {
        // Each case casts by code, so a code must arrive with the class that sets it, for example
        // -1879048189 with FeedUpdateEvent. Codes not listed here are ignored.
        switch (event.getCode()) {
            // A job entered the queue: the add event is fired first, and only then is the job
            // tracked under its family and feed id.
            case -1879048190: {
                FeedJobEvent addEvent = (FeedJobEvent) event;
                FeedAddEvent addPubEvent = new FeedAddEvent(addEvent.getFeedObject(), addEvent.getJob());

                // dispatch add feed event
                dispatch(addPubEvent);
                // putJob replaces any earlier entry with the same feed id, so a job that is added
                // again is tracked once.
                putJob(addEvent.getFeedObject().getFamilyId(), addEvent.getFeedObject().getId(), addPubEvent, addedFeeds);

                // refresh per-family publish state
                scheduleNextJobs();
                break;
            }
            // The job finished: it is recorded as succeeded and is no longer tracked as added.
            case -1879048189: {
                FeedUpdateEvent feedUpdateEvent = (FeedUpdateEvent) event;
                FeedSuccessEvent publishSuccessEvent = new FeedSuccessEvent(feedUpdateEvent.getFeedObject(), feedUpdateEvent.getJob());
                dispatch(publishSuccessEvent);
                putJob(feedUpdateEvent.getFeedObject().getFamilyId(), feedUpdateEvent.getFeedObject().getId(), publishSuccessEvent, succeededFeeds);

                // remove from adds
                removeJob(feedUpdateEvent.getFeedObject().getFamilyId(), feedUpdateEvent.getUpdatedFeed().getId(), addedFeeds);

                // refresh per-family publish state
                scheduleNextJobs();
                break;
            }
            // The job failed. Nothing is fired here directly; the parked event reaches listeners
            // only through scheduleNextJobs or dispatchFamilyJobs.
            case -1879048188: {
                FeedJobEvent deferEvent = (FeedJobEvent) event;
                Common.FeedObject feedObject = deferEvent.getFeedObject();
                final FeedJobTask task = deferEvent.getJob();

                // re-queue the job, held back until resumed manually
                NeverDeferred never = new NeverDeferred();
                // The same NeverDeferred instance goes into the event, so isPrimaryRequirement is
                // true for it.
                task.addDeferral(never);
                jobQueue.addJob(task);

                FeedDeferredEvent deferredEvent = new FeedDeferredEvent(feedObject,
                        deferEvent.getJob(), never);
                putJob(feedObject.getFamilyId(), feedObject.getId(), deferredEvent, failedFeeds);

                // refresh per-family publish state
                scheduleNextJobs();
                break;
            }
            // The job left the queue, so it is dropped from every map except succeededFeeds.
            // lastEvents is not touched here.
            case -1879048187: {
                FeedJobEvent removeEvent = (FeedJobEvent) event;
                FeedRemoveEvent removePubEvent = new FeedRemoveEvent(removeEvent.getFeedObject(), removeEvent.getJob());
                dispatch(removePubEvent);
                removeJob(removeEvent.getFeedObject().getFamilyId(), removeEvent.getFeedObject().getId(), addedFeeds);
                removeJob(removeEvent.getFeedObject().getFamilyId(), removeEvent.getFeedObject().getId(), failedFeeds);
                removeJob(removeEvent.getFeedObject().getFamilyId(), removeEvent.getFeedObject().getId(), deferredFeeds);

                // refresh per-family publish state
                scheduleNextJobs();
                break;
            }
            case -1879048186: {
                FeedRequirementEvent requirementEvent = (FeedRequirementEvent) event;
                Common.FeedObject feedObject = requirementEvent.getFeedObject();
                Deferral requirement = requirementEvent.getRequirement();
                // As in the failure case, nothing is fired directly; scheduleNextJobs fires this
                // event once the family is idle.
                FeedDeferredEvent deferredEvent = new FeedDeferredEvent(feedObject,
                        requirementEvent.getJob(), requirement);
                // A NeverDeferred requirement waits for resumeFailedPost. Any other requirement
                // is filed as deferred and waits for resumeDeferredPost.
                if (requirement instanceof NeverDeferred) {
                    putJob(feedObject.getFamilyId(), feedObject.getId(), deferredEvent, failedFeeds);
                } else {
                    putJob(feedObject.getFamilyId(), feedObject.getId(), deferredEvent, deferredFeeds);
                }

                // refresh per-family publish state
                scheduleNextJobs();
                break;
            }
            // Progress means the job is running again, so its parked entries are dropped.
            // lastEvents is cleared only when it holds this same feed's event, which keeps
            // dispatchFamilyJobs from replaying a hold that has been lifted. scheduleNextJobs is
            // not called here.
            case -1879048185: {
                FeedProgressEvent progressEvent = (FeedProgressEvent) event;
                Common.FeedObject feedObject = progressEvent.getFeedObject();
                removeJob(feedObject.getFamilyId(), feedObject.getId(), failedFeeds);
                removeJob(feedObject.getFamilyId(), feedObject.getId(), deferredFeeds);
                YXFEvent lastEvent = lastEvents.get(feedObject.getFamilyId());
                if (lastEvent instanceof FeedPublishEvent) {
                    FeedPublishEvent lastFeedEvent = (FeedPublishEvent) lastEvent;
                    if (lastFeedEvent.getFeedObject().getId() == feedObject.getId()) {
                        lastEvents.remove(feedObject.getFamilyId());
                    }
                }

                // dispatch on event
                UploadTaskInfo taskInfo = new UploadTaskInfo(feedObject, progressEvent.getJob(), progressEvent.getProgress());
                dispatch(taskInfo);
                break;
            }
        }
    }

    /**
     * For each family, this acts once no job is in flight, that is, every added job is deferred or
     * failed. Example: 3 added, 1 deferred and 2 failed gives 3 > 3, which is false, so retry info
     * and the first failed job are dispatched.
     */
    private void scheduleNextJobs() {
        // Only families that have had an added job are visited. A family whose jobs have all
        // succeeded keeps its key with an empty array.
        Set<String> familyJobs = addedFeeds.keySet();
        // Every family is checked on each call, so an idle family gets its retry info again
        // whenever any family's job changes state.
        for (String familyAdds : familyJobs) {
            LongSparseArray<FeedPublishEvent> addedJobs = getJobs(familyAdds, addedFeeds);
            LongSparseArray<FeedPublishEvent> successFeeds = getJobs(familyAdds, succeededFeeds);
            LongSparseArray<FeedPublishEvent> failedJobs = getJobs(familyAdds, failedFeeds);
            LongSparseArray<FeedPublishEvent> deferredJobs = getJobs(familyAdds, deferredFeeds);

            // Example: once a family's jobs have all succeeded, it has 0 added, 0 failed and 0
            // deferred. 0 > 0 is false, so retry info is sent, the successes are cleared, and
            // lastEvents keeps the retry info.
            if (addedJobs.size() > failedJobs.size() + deferredJobs.size()) {
                continue;
            } else {
                // dispatch retry state
                UploadRetryInfo retryInfo = new UploadRetryInfo(familyAdds);
                dispatch(retryInfo);
                lastEvents.put(familyAdds, retryInfo);

                // Clearing the successes here starts the next batch's succeeded count from zero.
                successFeeds.clear();

                // Failed jobs take precedence over deferred ones. valueAt(0) is the lowest feed id
                // because LongSparseArray keeps keys sorted. lastEvents ends up holding this job
                // event in place of the retry info.
                if (failedJobs.size() > 0) {
                    FeedPublishEvent event = failedJobs.valueAt(0);
                    dispatch(event);
                    lastEvents.put(event.getFeedObject().getFamilyId(), event);
                } else if (deferredJobs.size() > 0) {
                    FeedPublishEvent event = deferredJobs.valueAt(0);
                    dispatch(event);
                    lastEvents.put(event.getFeedObject().getFamilyId(), event);
                }
            }
        }
    }

    /**
     * Replays the event stored when the family last went idle, but only while no job is in flight;
     * the replay goes through dispatch, so it carries fresh counts. For a family never seen, 0 <=
     * 0 holds, yet nothing is sent because lastEvents has no entry. These lookups also create
     * empty arrays for the family.
     */
    public void dispatchFamilyJobs(String familyId) {
        LongSparseArray<FeedPublishEvent> addedJobs = getJobs(familyId, addedFeeds);
        getJobs(familyId, succeededFeeds);
        LongSparseArray<FeedPublishEvent> failedJobs = getJobs(familyId, failedFeeds);
        LongSparseArray<FeedPublishEvent> deferredJobs = getJobs(familyId, deferredFeeds);

        if (addedJobs.size() <= failedJobs.size() + deferredJobs.size()) {
            if (lastEvents.containsKey(familyId)) {
                dispatch(lastEvents.get(familyId));
            }
        }
    }

    public void resumeJobQueue() {
        jobQueue.resume();
    }

    /**
     * Ends this account's jobs when it signs out: events are no longer handled and the queue runs
     * nothing more.
     */
    public void stopJobQueue() {
        eventManager.unregister(eventProxy);
        jobQueue.stop();
    }

    /**
     * Counts are read from the maps at fire time, so a stored event that is replayed later carries
     * the current numbers. Example: 5 added, 1 failed, 2 deferred and 3 succeeded gives pending 2,
     * succeeded 3, failed 1 and deferred 2.
     */
    private void dispatch(YXFEvent event) {
        if (event instanceof FeedCountable) {
            FeedCountable countable = (FeedCountable) event;
            String familyId = countable.getFamilyId();
            int pending = countJobs(familyId, addedFeeds)
                    - countJobs(familyId, failedFeeds)
                    - countJobs(familyId, deferredFeeds);
            int succeed = countJobs(familyId, succeededFeeds);
            int failed = countJobs(familyId, failedFeeds);
            int deferred = countJobs(familyId, deferredFeeds);
            countable.updateCounts(pending, succeed, failed, deferred);
        }

        if (DebugConfig.isDebug()) {
            Logger.debug(TAG, event.toString());
        }

        eventManager.fire(event);
    }

    /**
     * Removing an id that is absent leaves the array unchanged.
     */
    private void removeJob(String familyId, long jobCode, Map<String, LongSparseArray<FeedPublishEvent>> jobMap) {
        getJobs(familyId, jobMap).remove(jobCode);
    }

    /**
     * append is fast when ids arrive in rising order and otherwise behaves like put, so a repeated
     * id replaces the old event.
     */
    private void putJob(String familyId, long jobCode, FeedPublishEvent event, Map<String, LongSparseArray<FeedPublishEvent>> jobMap) {
        getJobs(familyId, jobMap).append(jobCode, event);
    }

    /**
     * On a miss this creates and stores an empty array, so callers never get null; even read-only
     * lookups add the family's key to the map.
     */
    private LongSparseArray<FeedPublishEvent> getJobs(String familyId, Map<String, LongSparseArray<FeedPublishEvent>> jobMap) {
        LongSparseArray<FeedPublishEvent> eventLong;
        if (jobMap.get(familyId) == null) {
            eventLong = new LongSparseArray<>();
            jobMap.put(familyId, eventLong);
        } else {
            eventLong = jobMap.get(familyId);
        }

        return eventLong;
    }

    /**
     * Returns null when the feed id is not in that map.
     */
    private FeedPublishEvent getJob(String familyId, long jobCode, Map<String, LongSparseArray<FeedPublishEvent>> jobMap) {
        return getJobs(familyId, jobMap).get(jobCode);
    }

    private int countJobs(String familyId, Map<String, LongSparseArray<FeedPublishEvent>> jobMap) {
        return getJobs(familyId, jobMap).size();
    }
}
