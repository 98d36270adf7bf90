/*
 * Sends family, member and mark-day operations to the relation gRPC service, wrapping each one in
 * a private ProtoCall subclass that is built and started with execute(false). RequestFactory turns
 * plain arguments into protobuf requests. Each task keeps its request and can send it through a
 * future stub (createFuture) or a blocking stub (callBlocking), then routes the response through
 * onResult into a typed handleResponse. Most handlers call the base onResult, write the result
 * into the shared family cache with the response's time tag, and fire an event. Error paths call
 * the base onError and, except for the two sync tasks, fire the matching event built from the
 * error.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.Int64Value;
import com.google.protobuf.StringValue;

import im.yixin.family.proto.service.event.family.FamilyEmptyEvent;
import im.yixin.family.proto.service.event.family.FamilyErrorEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoResultEvent;
import im.yixin.family.proto.service.event.family.FamilyMembersEvent;
import im.yixin.family.proto.service.event.family.FamilyNameEvent;
import im.yixin.family.proto.service.event.family.FamilyNoticeEvent;
import im.yixin.family.proto.service.event.family.FamilyOperationEvent;
import im.yixin.family.proto.service.event.family.FamilyStateEvent;
import im.yixin.family.proto.service.request.RequestCallback;
import im.yixin.family.proto.service.request.ServiceName;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.protobuf.RelationServiceGrpc;

import java.util.List;

/**
 * Public methods return as soon as a call is started; results reach callers only through the cache
 * and fired events, except getFamily, which returns whatever the cache already holds.
 */
public class FamilyService extends ProtoService {

    /**
     * Non-static inner class, so each instance is tied to the service that created it; its public
     * refresh lets callers start syncFamilies, which is itself package-private.
     */
    public final class Refresher {
        public final void refresh() {
            syncFamilies();
        }
    }

    /**
     * FamilyService declares no fields; the cache, sync state, channel manager, user manager and
     * event firing it uses are reached through inherited methods.
     */
    public FamilyService(ServiceManager manager) {
        super(manager);
    }

    //-------------------------Family Methods-------------------------//
    public final List<Common.FamilyInfo> getFamilies() {
        // Reads the local cache only and sends no request, so the list reflects whatever the last
        // sync or single-family fetch wrote there.
        return getFamilyCache().getFamilies();
    }

    final void syncFamilies() {
        // The request captures the sync state's families time now, so the call sends the tag
        // current at this moment, not at execution time.
        final ProtoCall callback = new SyncFamiliesTask(RequestFactory.buildGetFamilysRequest(getSyncState().getFamiliesTime()));
        callback.execute(false);
    }

    final RequestCallback syncFamiliesTask() {
        // Builds the same sync call as syncFamilies but returns it unstarted, leaving the caller
        // to decide when to run it; the time tag is still read here, at build time.
        final RequestCallback callback = new SyncFamiliesTask(RequestFactory.buildGetFamilysRequest(getSyncState().getFamiliesTime()));
        return callback;
    }

    public final Common.FamilyInfo getFamily(final String familyId) {
        // Non-refreshing shortcut: a cache hit returns with no request, while a miss returns null
        // and starts a fetch.
        return getFamilyOrRefresh(familyId, false);
    }

    public final Common.FamilyInfo getFamilyOrRefresh(final String familyId, final boolean refresh) {
        // The cached value is returned straight away even when a fetch is started, so the caller
        // gets null on a miss and the old value when refresh is true. Example: no entry for "f1"
        // gives null and sends GetFamilyTask; its handler stores the reply with persistFamily and
        // fires no event, so the caller must read the cache again later.
        final Common.FamilyInfo family = getFamilyCache().getFamily(familyId);
        if (family == null || refresh) {
            final ProtoCall callback = new GetFamilyTask(RequestFactory.buildGetFamilyRequest(familyId));
            callback.execute(false);
        }
        return family;
    }

    public final void createFamily(final Relation.CreateFamilyRequest request) {
        // The request is passed through unchanged. On success the created family is cached and a
        // FamilyInfoEvent fires; on failure a FamilyInfoEvent carrying the error fires.
        final ProtoCall callback = new CreateFamilyTask(request);
        callback.execute(false);
    }

    public final void modifyFamilyName(final String familyId, final String name, final int tag) {
        // Only the name wrapper is set, so the request carries no icon. The tag is copied onto the
        // FamilyInfoResultEvent so the caller can match the outcome to this call. A null name
        // makes the protobuf builder throw NullPointerException before any task exists.
        sendModifyFamilyTagged(Relation.ModeFamilyRequest.newBuilder()
                .setFamilyId(familyId)
                .setName(StringValue.newBuilder().setValue(name).build())
                .build(), tag);
    }

    public final void modifyFamilyIcon(final String familyId, final String icon) {
        // Untagged variant: it goes through the one-argument task constructor, so the result event
        // carries tag 0, the int default.
        sendModifyFamily(Relation.ModeFamilyRequest.newBuilder()
                .setFamilyId(familyId)
                .setIcon(StringValue.newBuilder().setValue(icon).build())
                .build());
    }

    public final void modifyFamilyIconTagged(final String familyId, final String icon, final int tag) {
        // Builds the same icon-only request as modifyFamilyIcon, but the caller's tag is copied
        // onto the FamilyInfoResultEvent fired on success or failure.
        sendModifyFamilyTagged(Relation.ModeFamilyRequest.newBuilder()
                .setFamilyId(familyId)
                .setIcon(StringValue.newBuilder().setValue(icon).build())
                .build(), tag);
    }

    private void sendModifyFamily(final Relation.ModeFamilyRequest request) {
        // Both send helpers start a ModifyFamilyTask; they differ only in whether the task's tag
        // field is set.
        final ProtoCall callback = new ModifyFamilyTask(request);
        callback.execute(false);
    }

    private void sendModifyFamilyTagged(final Relation.ModeFamilyRequest request, final int tag) {
        final ProtoCall callback = new ModifyFamilyTask(request, tag);
        callback.execute(false);
    }

    public final void leaveFamily(final String familyId) {
        // The task keeps the request so that, after the server answers, it can use the family id
        // to remove the family from the cache and name it in the FamilyNameEvent.
        final ProtoCall callback = new LeaveFamilyTask(RequestFactory.buildLeaveFamilyRequest(familyId));
        callback.execute(false);
    }

    //-------------------------FamilyMember Methods-------------------------//

    final void syncFamilyMembers() {
        // Incremental member sync starting from the sync state's members time. Unlike the
        // single-family fetch, it only updates the cache and fires no event.
        final ProtoCall callback = new SyncFamilyMembersTask(RequestFactory.buildGetFamilyMemberRequest(getSyncState().getMembersTime()));
        callback.execute(false);
    }

    final RequestCallback syncFamilyMembersTask() {
        // Unstarted counterpart of syncFamilyMembers, like syncFamiliesTask; the members time is
        // read when this method runs.
        final RequestCallback callback = new SyncFamilyMembersTask(RequestFactory.buildGetFamilyMemberRequest(getSyncState().getMembersTime()));
        return callback;
    }

    public final void getFamilyMembers(final String familyId) {
        // Fetches the members of one family. The list is stored in the cache against that family
        // id and delivered through a FamilyMembersEvent.
        final ProtoCall callback = new GetSingleFamilyMemberTask(RequestFactory.buildGetSingleFamilyMemberRequest(familyId));
        callback.execute(false);
    }

    public final void inviteMember(final String familyId, final String phone, final String name) {
        // The name argument is sent as the request's remark, wrapped in StringValue, so a null
        // name throws NullPointerException in the builder before any call starts.
        final ProtoCall callback = new InviteMemberTask(RequestFactory.buildInviteMemberRequest(familyId, phone, name));
        callback.execute(false);
    }

    public final void deleteMember(final Common.FamilyMember member, final int tag) {
        // The task keeps the whole member as well as the request built from it, because removing
        // the member from the cache after success takes the member itself.
        final ProtoCall callback = new DeleteMemberTask(RequestFactory.buildDeleteMemberRequest(member), member, tag);
        callback.execute(false);
    }

    //-------------------------MarkDay Methods-------------------------//

    public final void createMarkDay(final String familyId, final String name, final long markTime) {
        // Name and markTime go into plain string and int64 fields, so both are always sent here,
        // unlike modifyMarkDay where each may be left out.
        final ProtoCall callback = new CreateMarkDayTask(RequestFactory.buildCreateMarkDayRequest(familyId, name, markTime));
        callback.execute(false);
    }

    public final void deleteMarkDay(final String familyId, final long markDayId) {
        // On success the mark day is unset in the cache and a FamilyNoticeEvent fires with the
        // family re-read from the cache.
        final ProtoCall callback = new DeleteMarkDayTask(RequestFactory.buildDeleteMarkDayRequest(familyId, markDayId));
        callback.execute(false);
    }

    public final void modifyMarkDay(final String familyId, final long markDayId, final String name, final Long markTime) {
        // markTime is a boxed Long and name a String so either can be null; RequestFactory sets
        // only the non-null ones, and a null field is not sent at all.
        final ProtoCall callback = new ModifyMarkDayTask(RequestFactory.buildModifyMarkDayRequest(familyId, markDayId, name, markTime));
        callback.execute(false);
    }

    public final Refresher refresher() {
        // Each call returns a new Refresher; it holds nothing beyond its link to this service.
        return new Refresher();
    }


    /**
     * Static, stateless helpers that copy arguments into requests without checks, so protobuf
     * builder rules apply: a null string passed to a setter throws NullPointerException.
     */
    private static final class RequestFactory {

        static Relation.GetFamilysRequest buildGetFamilysRequest(final long timeTag) {
            // The time tag is the sync time the caller read from sync state; the reply's own time
            // tag is what the handler later hands to the cache.
            return Relation.GetFamilysRequest.newBuilder().setTimeTag(timeTag).build();
        }

        static Relation.GetFamilyRequest buildGetFamilyRequest(final String familyId) {
            return Relation.GetFamilyRequest.newBuilder().setFamilyId(familyId).build();
        }

        static Relation.LeaveFamilyRequest buildLeaveFamilyRequest(final String familyId) {
            return Relation.LeaveFamilyRequest.newBuilder().setFamilyId(familyId).build();
        }

        static Relation.GetFamilyMemberRequest buildGetFamilyMemberRequest(final long timeTag) {
            return Relation.GetFamilyMemberRequest.newBuilder().setTimeTag(timeTag).build();
        }

        static Relation.GetSingleFamilyMemberRequest buildGetSingleFamilyMemberRequest(final String familyId) {
            return Relation.GetSingleFamilyMemberRequest.newBuilder().setFamilyId(familyId).build();
        }

        static Relation.InviteMemberRequest buildInviteMemberRequest(final String familyId, final String phone, final String name) {
            return Relation.InviteMemberRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setPhone(phone)
                    .setRemark(StringValue.newBuilder().setValue(name).build())
                    .build();
        }

        static Relation.DeleteMemberRequest buildDeleteMemberRequest(final Common.FamilyMember member) {
            // Every field is copied from the member. The uid and phone are wrapped in StringValue
            // even when the member's values are empty strings, so both wrappers are always
            // present.
            return Relation.DeleteMemberRequest.newBuilder()
                    .setFamilyId(member.getFamilyId())
                    .setMemberType(member.getType())
                    .setDelUid(StringValue.newBuilder().setValue(member.getUid()).build())
                    .setPhone(StringValue.newBuilder().setValue(member.getPhone()).build())
                    .build();
        }

        static Relation.CreateMarkDayRequest buildCreateMarkDayRequest(final String familyId, final String name, final long markTime) {
            return Relation.CreateMarkDayRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setName(name)
                    .setMarkTime(markTime)
                    .build();
        }

        static Relation.DeleteMarkDayRequest buildDeleteMarkDayRequest(final String familyId, final long markDayId) {
            return Relation.DeleteMarkDayRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setMarkDayId(markDayId)
                    .build();
        }

        static Relation.ModeMarkDayRequest buildModifyMarkDayRequest(final String familyId, final long markDayId,
                                                                            final String name, final Long markTime) {
            // Optional fields use wrapper messages so that absence can be expressed. Example: name
            // "Trip" and markTime null give a request with familyId, markDayId and a name wrapper
            // holding "Trip", but no markTime, so hasMarkTime() is false.
            final Relation.ModeMarkDayRequest.Builder builder = Relation.ModeMarkDayRequest.newBuilder();
            builder.setFamilyId(familyId);
            builder.setMarkDayId(markDayId);
            if (name != null) {
                builder.setName(StringValue.newBuilder().setValue(name).build());
            }
            if (markTime != null) {
                builder.setMarkTime(Int64Value.newBuilder().setValue(markTime).build());
            }
            return builder.build();
        }

    }

    /**
     * The ServiceName annotation attaches a name to the call. Every task below has the same shape:
     * onResult casts the untyped result to the RPC's response type and hands it to handleResponse.
     */
    @ServiceName(name = "SyncFamilies")
    private final class SyncFamiliesTask extends ProtoCall {

        private final Relation.GetFamilysRequest request;

        private SyncFamiliesTask(final Relation.GetFamilysRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            // The cast assumes the result came from getFamilys; a result of any other type would
            // throw ClassCastException.
            handleResponse((Relation.GetFamilysResponse) o);
        }

        @Override
        protected boolean retryOnFailure() {
            // Retry is turned off for this sync; tasks that do not override retryOnFailure keep
            // the base class behaviour.
            return false;
        }

        @Override
        protected ListenableFuture<Relation.GetFamilysResponse> createFuture() {
            // The channel is fetched from the channel manager each time a future is created, not
            // held by the task.
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).getFamilys(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            // Blocking path of the same RPC, using a blocking stub on the channel returned by the
            // channel manager.
            return sendBlocking();
        }

        protected Relation.GetFamilysResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getFamilys(request);
        }

        protected void handleResponse(final Relation.GetFamilysResponse response) {
            // The base onResult runs before the cache write; the cache gets the returned family
            // list together with the server's time tag.
            super.onResult(response);
            getFamilyCache().updateFamilies(response.getFamilyList(), response.getTimeTag());
        }

        @Override
        protected void onError(final Throwable error) {
            // Only the base error handling runs, so a failed sync fires no event.
            super.onError(error);
        }
    }

    @ServiceName(name = "GetFamily")
    private final class GetFamilyTask extends ProtoCall {

        private final Relation.GetFamilyRequest request;

        private GetFamilyTask(final Relation.GetFamilyRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            // Casts to the getFamily response type before the typed handler runs.
            handleResponse((Relation.GetFamilyResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.GetFamilyResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).getFamily(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.GetFamilyResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getFamily(request);
        }

        protected void handleResponse(final Relation.GetFamilyResponse response) {
            super.onResult(response);
            // The family is stored with persistFamily and no event fires, so callers of
            // getFamilyOrRefresh must read the cache again to see it.
            getFamilyCache().persistFamily(response.getFamily());
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
        }
    }

    @ServiceName(name = "CreateFamily")
    private final class CreateFamilyTask extends ProtoCall {

        private final Relation.CreateFamilyRequest request;

        private CreateFamilyTask(final Relation.CreateFamilyRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.CreateFamilyResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.CreateFamilyResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).createFamily(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.CreateFamilyResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).createFamily(request);
        }

        protected void handleResponse(final Relation.CreateFamilyResponse response) {
            super.onResult(response);
            // The cache is updated before the event fires, so a listener that reads the cache when
            // handling the event already finds the new family.
            getFamilyCache().updateFamily(response.getFamily(), response.getTimeTag());

            fireEvent(new FamilyInfoEvent(response.getFamily()));
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            // The failure event is built from the throwable; the base onError has already run.
            fireEvent(new FamilyInfoEvent(error));
        }
    }

    @ServiceName(name = "ModifyFamily")
    private final class ModifyFamilyTask extends ProtoCall {

        /**
         * Stays 0 when the task is built with the one-argument constructor.
         */
        private int tag;
        private final Relation.ModeFamilyRequest request;

        private ModifyFamilyTask(final Relation.ModeFamilyRequest request) {
            this.request = request;
        }

        private ModifyFamilyTask(final Relation.ModeFamilyRequest request, final int tag) {
            this.request = request;
            this.tag = tag;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.ModeFamilyResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.ModeFamilyResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).modeFamily(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.ModeFamilyResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).modeFamily(request);
        }

        protected void handleResponse(final Relation.ModeFamilyResponse response) {
            super.onResult(response);
            // Cache first, then the event, so listeners see the updated family in both the event
            // and the cache.
            getFamilyCache().updateFamily(response.getFamily(), response.getTimeTag());

            final FamilyInfoResultEvent event = new FamilyInfoResultEvent(response.getFamily());
            // The tag is set on both the success and the failure event, so a listener can pair
            // either outcome with the call that caused it.
            event.tag = tag;
            fireEvent(event);
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);

            // Same tag copy as on success, this time on an event built from the error.
            final FamilyInfoResultEvent event = new FamilyInfoResultEvent(error);
            event.tag = tag;
            fireEvent(event);
        }
    }

    @ServiceName(name = "LeaveFamily")
    private final class LeaveFamilyTask extends ProtoCall {

        private final Relation.LeaveFamilyRequest request;

        private LeaveFamilyTask(final Relation.LeaveFamilyRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.LeaveFamilyResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.LeaveFamilyResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).leaveFamily(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.LeaveFamilyResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).leaveFamily(request);
        }

        protected void handleResponse(final Relation.LeaveFamilyResponse response) {
            super.onResult(response);
            // The family id comes from the request, because only the time tag is read from the
            // response.
            getFamilyCache().removeFamily(request.getFamilyId(), response.getTimeTag());
            fireEvent(new FamilyNameEvent(request.getFamilyId()));
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            // The failure event names the family from the request along with the error.
            fireEvent(new FamilyNameEvent(request.getFamilyId(), error));
        }
    }

    @ServiceName(name = "SyncFamiliesMembers")
    private final class SyncFamilyMembersTask extends ProtoCall {

        private final Relation.GetFamilyMemberRequest request;

        private SyncFamilyMembersTask(final Relation.GetFamilyMemberRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.GetFamilyMemberResponse) o);
        }

        @Override
        protected boolean retryOnFailure() {
            // Retry is turned off for this sync, like the families sync.
            return false;
        }

        @Override
        protected ListenableFuture<Relation.GetFamilyMemberResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).getFamilyMember(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.GetFamilyMemberResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getFamilyMember(request);
        }

        protected void handleResponse(final Relation.GetFamilyMemberResponse response) {
            // Unlike the other tasks, the cache is updated before the base onResult runs.
            getFamilyCache().updateMembers(response.getMemberList(), response.getTimeTag());
            super.onResult(response);
        }

        @Override
        protected void onError(final Throwable error) {
            // A failed member sync fires no event; only the base handling runs.
            super.onError(error);
        }
    }

    @ServiceName(name = "GetFamilyMembers")
    private final class GetSingleFamilyMemberTask extends ProtoCall {

        private final Relation.GetSingleFamilyMemberRequest request;

        private GetSingleFamilyMemberTask(final Relation.GetSingleFamilyMemberRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.GetSingleFamilyMemberResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.GetSingleFamilyMemberResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).getSingleFamilyMember(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.GetSingleFamilyMemberResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getSingleFamilyMember(request);
        }

        protected void handleResponse(final Relation.GetSingleFamilyMemberResponse response) {
            super.onResult(response);
            // The family id comes from the request; the returned member list is stored for it and
            // also used as the event payload.
            getFamilyCache().setMembers(request.getFamilyId(), response.getMemberList());
            fireEvent(new FamilyMembersEvent(response.getMemberList()));
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            fireEvent(new FamilyMembersEvent(error));
        }
    }

    @ServiceName(name = "InviteMember")
    private final class InviteMemberTask extends ProtoCall {

        private final Relation.InviteMemberRequest request;

        private InviteMemberTask(final Relation.InviteMemberRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.InviteMemberResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.InviteMemberResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).inviteMember(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.InviteMemberResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).inviteMember(request);
        }

        protected void handleResponse(final Relation.InviteMemberResponse response) {
            super.onResult(response);
            // The returned member is merged into the cache with the response's time tag.
            getFamilyCache().updateMember(response.getMember(), response.getTimeTag());
            // The response also carries a user brief for the invited member, which goes to the
            // user manager so the member's profile can be looked up there.
            getUserManager().putUserBrief(response.getUserBrief());
            // The success event carries no payload; listeners that need the new member read the
            // cache.
            fireEvent(new FamilyStateEvent());
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            fireEvent(new FamilyStateEvent(error));
        }
    }

    @ServiceName(name = "DeleteMember")
    private final class DeleteMemberTask extends ProtoCall {

        private final Relation.DeleteMemberRequest request;
        private final Common.FamilyMember member;
        /**
         * Copied onto the success event only; the failure event below is built from the error
         * alone.
         */
        private int tag;
        private DeleteMemberTask(final Relation.DeleteMemberRequest request, final Common.FamilyMember member, final int tag) {
            this.request = request;
            this.member = member;
            this.tag = tag;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.DeleteMemberResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.DeleteMemberResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).deleteMember(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.DeleteMemberResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).deleteMember(request);
        }

        protected void handleResponse(final Relation.DeleteMemberResponse response) {
            final FamilyEmptyEvent event = new FamilyEmptyEvent();
            // The event fires before the cache removal and the base onResult, so listeners that
            // handle it synchronously still find the member in the cache.
            event.tag = tag;
            fireEvent(event);
            // Removal uses the member kept by the task, together with the server's time tag.
            getFamilyCache().removeMember(member, response.getTimeTag());
            super.onResult(response);
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            fireEvent(new FamilyEmptyEvent(error));
        }
    }

    @ServiceName(name = "CreateMarkDay")
    private final class CreateMarkDayTask extends ProtoCall {

        private final Relation.CreateMarkDayRequest request;

        private CreateMarkDayTask(final Relation.CreateMarkDayRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.CreateMarkDayResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.CreateMarkDayResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).createMarkDay(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.CreateMarkDayResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).createMarkDay(request);
        }

        protected void handleResponse(final Relation.CreateMarkDayResponse response) {
            super.onResult(response);
            // applyMarkDay gets the mark day and time tag; the family is then re-read so the event
            // carries the cached family after the change.
            getFamilyCache().applyMarkDay(response.getMarkDay(), response.getTimeTag());
            fireEvent(new FamilyOperationEvent(getFamilyCache().getFamily(request.getFamilyId())));
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            // The error event carries the family id from the request, since there is no response
            // to read it from.
            fireEvent(new FamilyOperationEvent(request.getFamilyId(), error));
        }
    }

    @ServiceName(name = "DeleteMarkDay")
    private final class DeleteMarkDayTask extends ProtoCall {

        private final Relation.DeleteMarkDayRequest request;

        private DeleteMarkDayTask(final Relation.DeleteMarkDayRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.DeleteMarkDayResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.DeleteMarkDayResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).deleteMarkDay(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.DeleteMarkDayResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).deleteMarkDay(request);
        }

        protected void handleResponse(final Relation.DeleteMarkDayResponse response) {
            super.onResult(response);
            // The mark day is identified by the family and mark day ids from the request; only the
            // time tag is read from the response.
            getFamilyCache().unsetMarkDay(request.getFamilyId(), request.getMarkDayId(), response.getTimeTag());
            fireEvent(new FamilyNoticeEvent(getFamilyCache().getFamily(request.getFamilyId())));
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            // The failure event names the family from the request along with the error.
            fireEvent(new FamilyNoticeEvent(request.getFamilyId(), error));
        }
    }

    @ServiceName(name = "ModifyMarkDay")
    private final class ModifyMarkDayTask extends ProtoCall {

        private final Relation.ModeMarkDayRequest request;

        private ModifyMarkDayTask(final Relation.ModeMarkDayRequest request) {
            this.request = request;
        }

        @Override
        protected void onResult(Object o) {
            handleResponse((Relation.ModeMarkDayResponse) o);
        }

        @Override
        protected ListenableFuture<Relation.ModeMarkDayResponse> createFuture() {
            final ListenableFuture future = RelationServiceGrpc.newFutureStub(getChannelManager().getChannel()).modeMarkDay(request);
            return future;
        }

        @Override
        protected Object callBlocking() {
            return sendBlocking();
        }

        protected Relation.ModeMarkDayResponse sendBlocking() {
            return RelationServiceGrpc.newBlockingStub(getChannelManager().getChannel()).modeMarkDay(request);
        }

        protected void handleResponse(final Relation.ModeMarkDayResponse response) {
            super.onResult(response);
            // The changed mark day from the response is merged into the cache with the time tag
            // before the family is re-read.
            getFamilyCache().updateMarkDay(response.getMarkDay(), response.getTimeTag());
            // On success a FamilyErrorEvent is fired holding the re-read family; on failure the
            // same event type is built from the family id and the error.
            fireEvent(new FamilyErrorEvent(getFamilyCache().getFamily(request.getFamilyId())));
        }

        @Override
        protected void onError(final Throwable error) {
            super.onError(error);
            fireEvent(new FamilyErrorEvent(request.getFamilyId(), error));
        }
    }
}
