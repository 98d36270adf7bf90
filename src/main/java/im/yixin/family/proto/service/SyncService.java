/*
 * Keeps local sync state in step with the server over SyncServiceGrpc. start runs the heavy chain
 * once and schedules the first handler tick. Each tick sends a status request and builds a
 * CallbackChain of only the fetches whose server time differs from the stored one. The last call
 * in that chain reports to onLightSyncDone, which asks TimeoutConfig for the next delay or stops
 * the loop. The started flag means repeated start or stop calls do nothing. The mark and
 * active-family methods send one-off calls that update the stored read state.
 */
package im.yixin.family.proto.service;

import android.os.Handler;
import android.os.Message;

import im.yixin.util.log.Logger;
import im.yixin.family.proto.service.request.GrpcErrors;
import im.yixin.family.proto.service.request.TimeoutConfig;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.proto.service.request.CallbackChain;
import im.yixin.family.proto.service.request.RequestCallback;
import im.yixin.family.proto.service.request.ResultCallback;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.proto.service.request.SyncState;
import im.yixin.family.protobuf.Sync;
import im.yixin.family.protobuf.SyncServiceGrpc;

import java.util.ArrayList;
import java.util.List;

/**
 * A heavy sync runs once on start. Light syncs then follow on a handler tick whose delay depends
 * on auth state and the last error.
 *
 * The heavy sync fetches my info, my families, their members and my neighbours. The light sync
 * asks the server for its time tags, fetches what changed since the stored ones, new notifies and
 * the unread state, then hands the outcome to onLightSyncDone, which schedules the next one.
 */
public class SyncService extends ProtoService {

    /**
     * Set by start and cleared by stop, so a repeated call to either does nothing.
     */
    private boolean started;

    /**
     * Supplies every light-sync delay, both the first one in start and each later one in
     * nextSyncDelay; stop calls reset on it.
     */
    private final TimeoutConfig timeoutConfig = new TimeoutConfig();

    /**
     * A tick starts one light sync; ticks do not repeat by themselves, because the next one is
     * scheduled only from onLightSyncDone.
     */
    private LightScheduler scheduler = new LightScheduler("SyncLightScheduler") {
        @Override
        protected void onTick() {
            syncStatus();
        }
    };

    public SyncService(ServiceManager env) {
        super(env);
    }

    abstract class LightScheduler {
        private final String name;
        // message 1 is the scheduled tick
        private final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    onTick();
                }
                // Returning false lets the Handler also run its own handleMessage, as the Android
                // Handler.Callback contract specifies.
                return false;
            }
        };
        private Handler handler;

        protected LightScheduler(String name) {
            this.name = name;
        }

        private void start() {
            // Creating a handler only when none exists keeps a second start from making a second
            // handler.
            if (handler == null) {
                handler = getChannelManager().createHandler(name, callback);
            }
        }

        private void stop() {
            if (handler != null) {
                // The pending tick is removed before the handler is handed back, and the field is
                // set to null so that scheduleDelayed does nothing until the next start.
                handler.removeMessages(1);
                getChannelManager().quitHandler(handler);
                handler = null;
            }
        }

        private void scheduleDelayed(int delay) {
            // Scheduling before start or after stop is silently ignored.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, delay);
            }
        }

        protected abstract void onTick();
    }

    final void syncStatus() {
        syncLight();
    }

    /**
     * Called once at the end of every light sync, with a null error when it went through.
     * A negative delay means no further light sync is scheduled.
     */
    protected void onLightSyncDone(int code, Throwable error) {
        // TimeoutConfig chooses the delay from the code and both flags together. Every caller in
        // this class passes code 0, so in practice the delay depends only on auth state and the
        // kind of error.
        final boolean isIoError = GrpcErrors.isIoError(error);
        final boolean isUnauthenticated = GrpcErrors.isUnauthenticated(error);

        int nextDelay = nextSyncDelay(code, isIoError, isUnauthenticated);
        // A delay of zero still schedules a tick. Only a negative delay ends the loop, and it then
        // stays stopped until stop and start are called again, because start returns early while
        // started is set.
        if (nextDelay >= 0) {
            scheduler.scheduleDelayed(nextDelay);
        }
    }

    final void start(boolean cached) {
        if (!started) {
            started = true;

            Logger.info("SyncService", "start");

            syncHeavy();

            scheduler.start();
            // The first light sync does not run at once; it waits for the timeout that matches the
            // current auth state.
            int timeout = timeoutConfig.getTimeout(isAuthenticated());
            scheduler.scheduleDelayed(timeout);
        }
    }

    final void stop() {
        if (started) {
            started = false;

            Logger.info("SyncService", "stop");

            scheduler.stop();
            timeoutConfig.reset();
        }
    }

    private int nextSyncDelay(int errCode, boolean isIoError, boolean isUnAuth) {
        int timeoutFor = timeoutConfig.getTimeoutFor(isAuthenticated(), errCode, isIoError, isUnAuth);
        Logger.info("SyncService", "next sync light: delay " + timeoutFor + " kind " + errCode + " io " + isIoError + " unAuth " + isUnAuth);
        return timeoutFor;
    }

    private boolean isAuthenticated() {
        // Authenticated here means the family session holds an account; it does not mean the last
        // call succeeded.
        return getChannelManager().getFamilySession().hasAccount();
    }

    protected void syncHeavy() {
        new CallbackChain(
                getHub().getUserService().syncMyUserInfoTask(),
                getHub().getFamilyService().syncFamiliesTask(),
                getHub().getFamilyService().syncFamilyMembersTask(),
                getHub().getUserService().syncNeighborsInfoTask()).run(false);
    }

    protected void syncLight() {
        new StatusCall().execute(false);
    }

    /**
     * The messages about me were cleaned: marks them read on the server and clears the badge.
     */
    public void markMessagesRead() {
        new MarkMessagesCall().execute(false);
    }

    /**
     * The family now on screen: its unread state is fetched again.
     */
    public void setActiveFamily(String familyId) {
        new FeedsCall().execute(false);
    }

    /**
     * The new feeds of the family were seen.
     */
    public void markRead(String familyId) {
        new MarkFeedsCall(familyId).execute(false);
    }

    private abstract class SyncCall<T> extends ProtoCall<T> {

        /**
         * Subclasses supply only the stub method and its request, while stub and channel setup
         * stay in createFuture.
         */
        protected abstract ListenableFuture<T> send(SyncServiceGrpc.SyncServiceFutureStub stub);

        @Override
        protected ListenableFuture<T> createFuture() {
            return send(SyncServiceGrpc.newFutureStub(getChannelManager().getChannel()));
        }

        @Override
        protected T callBlocking() {
            // The blocking path reuses the future path and waits on it; Futures.getUnchecked turns
            // a failure into an unchecked exception for the caller.
            return Futures.getUnchecked(createFuture());
        }
    }

    @ServiceName(name = "SyncStatus")
    private final class StatusCall extends SyncCall<Sync.SyncStatusResponse> {

        @Override
        protected ListenableFuture<Sync.SyncStatusResponse> send(SyncServiceGrpc.SyncServiceFutureStub stub) {
            return stub.syncStatus(Sync.SyncStatusRequest.getDefaultInstance());
        }

        /**
         * Each tag that differs from the stored one runs the call that fetches it; the calls then
         * run one after the other, and the last one ends the light sync.
         */
        @Override
        protected void onResult(Sync.SyncStatusResponse status) {
            SyncState state = getSyncState();
            List<RequestCallback> calls = new ArrayList<>();
            // NotifyCall is always added first, so the list is never empty and calls.size() - 1 is
            // a valid index even when no time tag changed.
            calls.add(new NotifyCall());
            // For example, with a stored families time of 100, a server families time of 120 and
            // every other tag equal, the chain is NotifyCall then syncFamiliesTask, and the
            // listener goes on syncFamiliesTask.
            if (status.getUinfoTime() != state.getUinfoTime()) {
                calls.add(getHub().getUserService().syncMyUserInfoTask());
            }
            if (status.getFamiliesTime() != state.getFamiliesTime()) {
                calls.add(getHub().getFamilyService().syncFamiliesTask());
            }
            if (status.getMembersTime() != state.getMembersTime()) {
                calls.add(getHub().getFamilyService().syncFamilyMembersTask());
            }
            if (status.getUinfosTime() != state.getUinfosTime()) {
                calls.add(getHub().getUserService().syncNeighborsInfoTask());
            }
            if (status.getUnreadFeedsTime() != state.getUnreadFeedsTime()) {
                calls.add(new FeedsCall());
            }
            if (status.getUnreadMessagesTime() != state.getUnreadMessagesTime()) {
                calls.add(new MessagesCall());
            }
            // Only the last call gets this listener, so onLightSyncDone runs once per light sync
            // and receives that last call's error.
            calls.get(calls.size() - 1).setListener(new ResultCallback() {
                @Override
                public void onResult(RequestCallback call) {
                    onLightSyncDone(0, call.getError());
                }
            });
            new CallbackChain(calls.toArray(new RequestCallback[calls.size()])).run(false);
        }

        @Override
        protected void onError(Throwable error) {
            // A failed status request also ends the light sync, so the loop continues with a delay
            // chosen for the error.
            onLightSyncDone(0, error);
        }
    }

    @ServiceName(name = "SyncNotify")
    private final class NotifyCall extends SyncCall<Sync.SyncNotifyResponse> {

        @Override
        protected ListenableFuture<Sync.SyncNotifyResponse> send(SyncServiceGrpc.SyncServiceFutureStub stub) {
            return stub.syncNotify(Sync.SyncNotifyRequest.getDefaultInstance());
        }

        @Override
        protected void onResult(Sync.SyncNotifyResponse response) {
            getNotifyHandler().onNotify(response.getNotifyList());
        }
    }

    @ServiceName(name = "SyncFeeds")
    private final class FeedsCall extends SyncCall<Sync.SyncFeedsResponse> {

        @Override
        protected ListenableFuture<Sync.SyncFeedsResponse> send(SyncServiceGrpc.SyncServiceFutureStub stub) {
            return stub.syncFeeds(Sync.SyncFeedsRequest.getDefaultInstance());
        }

        @Override
        protected void onResult(Sync.SyncFeedsResponse response) {
            for (Sync.FamilyUnread unread : response.getUnreadList()) {
                // Each family listed in the response gets a new ReadState built from the server's
                // read time and unread count.
                getSyncState().saveFamilyReadState(unread.getFamilyId(), new ReadState(unread.getReadTime(), unread.getUnreadCount()));
            }
            // The stored time is updated only after every family is saved, and it comes from the
            // response. This makes the next status comparison equal for this tag, so feeds are not
            // fetched again until the server time moves.
            getSyncState().setUnreadFeedsTime(response.getTime());
        }
    }

    @ServiceName(name = "SyncTimelineUserInfo")
    private final class MessagesCall extends SyncCall<Sync.SyncTimelineUserInfoResponse> {

        @Override
        protected ListenableFuture<Sync.SyncTimelineUserInfoResponse> send(SyncServiceGrpc.SyncServiceFutureStub stub) {
            return stub.syncTimelineUserInfo(Sync.SyncTimelineUserInfoRequest.getDefaultInstance());
        }

        @Override
        protected void onResult(Sync.SyncTimelineUserInfoResponse response) {
            getSyncState().saveMessagesReadState(new ReadState(response.getReadTime(), response.getUnreadCount()));
            // As with feeds, storing the server time here stops MessagesCall from joining the
            // chain again until the server's messages time changes.
            getSyncState().setUnreadMessagesTime(response.getTime());
        }
    }

    @ServiceName(name = "MarkFeeds")
    private final class MarkFeedsCall extends SyncCall<Sync.markFeedsResponse> {

        private final String familyId;

        private MarkFeedsCall(String familyId) {
            this.familyId = familyId;
        }

        @Override
        protected ListenableFuture<Sync.markFeedsResponse> send(SyncServiceGrpc.SyncServiceFutureStub stub) {
            return stub.markFeeds(Sync.markFeedsRequest.newBuilder().setFamilyId(familyId).build());
        }

        @Override
        protected void onResult(Sync.markFeedsResponse response) {
            // The read time is the device clock in milliseconds rather than a server time, and the
            // unread count is set to zero.
            getSyncState().saveFamilyReadState(familyId, new ReadState(System.currentTimeMillis(), 0));
        }
    }

    @ServiceName(name = "MarkTimelineUserInfo")
    private final class MarkMessagesCall extends SyncCall<Sync.MarkTimelineUserInfoResponse> {

        @Override
        protected ListenableFuture<Sync.MarkTimelineUserInfoResponse> send(SyncServiceGrpc.SyncServiceFutureStub stub) {
            return stub.markTimelineUserInfo(Sync.MarkTimelineUserInfoRequest.getDefaultInstance());
        }

        @Override
        protected void onResult(Sync.MarkTimelineUserInfoResponse response) {
            // Works like MarkFeedsCall, but updates the single messages read state instead of one
            // family's.
            getSyncState().saveMessagesReadState(new ReadState(System.currentTimeMillis(), 0));
        }
    }
}
