/*
 * Stand-in backend for the app's gRPC services: a server on 127.0.0.1 (free port) that implements
 * the project's *ImplBase classes over in-memory state, and starts the NOS FileStore and the
 * WeChat and YX OpenPlatform next to it.
 * Users, verify codes (random, written to its log), sessions, sync tags and notifications, NOS
 * tokens, movie templates and banners live here; families and feeds in FamilyServices.
 */
package im.yixin.stub.server;

import com.google.protobuf.Any;

import im.yixin.family.protobuf.Banner;
import im.yixin.family.protobuf.BannerServiceGrpc;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Nos;
import im.yixin.family.protobuf.NosServiceGrpc;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.protobuf.RichmediaServiceGrpc;
import im.yixin.family.protobuf.Sync;
import im.yixin.family.protobuf.SyncServiceGrpc;
import im.yixin.family.protobuf.User;
import im.yixin.family.protobuf.UserServiceGrpc;
import im.yixin.stub.server.BackendState.CodeRec;
import im.yixin.stub.server.BackendState.FamilyRec;
import im.yixin.stub.server.BackendState.MessageRec;
import im.yixin.stub.server.BackendState.UserRec;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.InsecureServerCredentials;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static im.yixin.stub.server.BackendState.fail;

/**
 * The replacement backend. Start it with {@link #start()}, point the app at 127.0.0.1:{@link #getPort()}.
 */
public final class BackendServer {

    private static final String LOG_PREFIX = "[backend] ";
    private static final long RESEND_MS = 60 * 1000L;
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;
    private static final String BUCKET = "family-public";

    private static final Metadata.Key<String> UID_HEADER = Metadata.Key.of("fm-uid", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> SESSION_HEADER = Metadata.Key.of("fm-session", Metadata.ASCII_STRING_MARSHALLER);

    /** Rpcs the app calls before it has a session. */
    private static final Set<String> NO_AUTH = new HashSet<>(Arrays.asList(
            MethodDescriptor.generateFullMethodName(UserServiceGrpc.SERVICE_NAME, "Prepare"),
            MethodDescriptor.generateFullMethodName(UserServiceGrpc.SERVICE_NAME, "AskForVerifyUser"),
            MethodDescriptor.generateFullMethodName(UserServiceGrpc.SERVICE_NAME, "VerifyCode"),
            MethodDescriptor.generateFullMethodName(UserServiceGrpc.SERVICE_NAME, "Login"),
            MethodDescriptor.generateFullMethodName(UserServiceGrpc.SERVICE_NAME, "CheckMobileBind"),
            MethodDescriptor.generateFullMethodName(NosServiceGrpc.SERVICE_NAME, "GetNosToken")));

    private final BackendState state = new BackendState();
    private final List<String> logLines = new ArrayList<>();
    private final Set<String> nosTokens = ConcurrentHashMap.newKeySet();
    private final List<Richmedia.ModelInfo> movieModels = new ArrayList<>();
    private final List<Richmedia.ElementInfo> movieMusic = new ArrayList<>();
    private final Map<Long, Richmedia.AddPicMovieRequest> movies = new HashMap<>();
    private final List<Common.BannerObject> banners = new ArrayList<>();
    private final Map<String, Map<String, String>> activityData = new HashMap<>();
    private volatile User.UserPrepareResponse upgrade;
    private FileStore fileStore;
    private OpenPlatform openPlatform;
    private Server server;

    private BackendServer() {
    }

    /**
     * Starts the file store and the gRPC server on a free loopback port, with every service.
     */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.fileStore = FileStore.start(backend.nosTokens);
        backend.openPlatform = OpenPlatform.start();
        backend.seedMovies();
        backend.server = OkHttpServerBuilder
                .forPort(new InetSocketAddress("127.0.0.1", 0), InsecureServerCredentials.create())
                .addService(backend.new Users())
                .addService(backend.new Syncs())
                .addService(backend.new NosTokens())
                .addService(backend.new Banners())
                .addService(backend.new Movies())
                .addService(new FamilyServices.Relations(backend.state))
                .addService(new FamilyServices.Feeds(backend.state))
                .intercept(backend.new Auth())
                .build()
                .start();
        backend.log("started on 127.0.0.1:" + backend.getPort() + ", file store on 127.0.0.1:" + backend.fileStore.getPort());
        return backend;
    }

    /** The gRPC port on 127.0.0.1. */
    public int getPort() {
        return server.getPort();
    }

    /** The NOS file store started with this server. */
    public FileStore getFileStore() {
        return fileStore;
    }

    /** The WeChat and YX open platforms started with this server. */
    public OpenPlatform getOpenPlatform() {
        return openPlatform;
    }

    /** Stops the gRPC server, the file store and the open platforms. */
    public void stop() {
        server.shutdownNow();
        fileStore.stop();
        openPlatform.stop();
        log("stopped");
    }

    /** A copy of the log lines so far (verify codes appear as "verify code for PHONE: CODE"). */
    public List<String> log() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    /** Queues an official notification for every current user; SyncNotify delivers it once to each. */
    public void postOfficialNotify(String title, String desc, String link) {
        Sync.FamilyOfficialNotify body = Sync.FamilyOfficialNotify.newBuilder()
                .setTitle(title).setDesc(desc).setLink(link).build();
        synchronized (state) {
            state.notifies.add(Sync.Notify.newBuilder().setBody(Any.pack(body))
                    .setTime(System.currentTimeMillis()).setId(state.nextId()).build());
        }
        log("official notify: " + title);
    }

    /**
     * Offers a newer build: Prepare answers it (code UPGRADE or FORCED_UPGRADE, version, url,
     * content, size, md5) to older builds. Null withdraws the offer.
     */
    public void offerUpgrade(User.UserPrepareResponse answer) {
        upgrade = answer;
        log(answer == null ? "upgrade withdrawn" : "upgrade offered: version " + answer.getVersion());
    }

    /** Adds a banner that GetBanner returns (times in ms). */
    public void addBanner(String icon, String link, long stime, long etime) {
        synchronized (state) {
            banners.add(Common.BannerObject.newBuilder().setId(state.nextId()).setIcon(icon).setLink(link)
                    .setStime(stime).setEtime(etime).build());
        }
    }

    /** Removes every banner, which GetBanner serves to all users. */
    public void clearBanners() {
        synchronized (state) {
            banners.clear();
        }
    }

    /** The push token SetPushToken last stored for the user (type and token); null when none. */
    public User.SetPushTokenRequest pushToken(String uid) {
        synchronized (state) {
            UserRec user = state.users.get(uid);
            return user == null || user.pushToken == null ? null
                    : User.SetPushTokenRequest.newBuilder().setTokenType(user.pushTokenType).setToken(user.pushToken).build();
        }
    }

    private void log(String line) {
        synchronized (logLines) {
            logLines.add(line);
        }
        System.out.println(LOG_PREFIX + line);
    }

    private String mediaUrl(String path) {
        return "http://127.0.0.1:" + fileStore.getPort() + "/" + BUCKET + "/" + path;
    }

    /**
     * Two templates, each a page in the file store that shows the cinema info the app sends over
     * its bridge ({title, audioUrl, slides}) and plays the music, with an icon; two tracks of
     * silence.
     */
    private void seedMovies() throws IOException {
        long now = System.currentTimeMillis();
        String[] names = {"Album", "Memories"};
        for (int i = 0; i < names.length; i++) {
            movieModels.add(Richmedia.ModelInfo.newBuilder().setModelId(i + 1).setName(names[i])
                    .setIcon(mediaUrl("movie-model-" + (i + 1) + ".png"))
                    .setContent(mediaUrl("movie-model-" + (i + 1) + ".html")).setTime(now).build());
            fileStore.put(BUCKET, "movie-model-" + (i + 1) + ".html", templatePage(names[i]).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            fileStore.put(BUCKET, "movie-model-" + (i + 1) + ".png", icon(), "image/png");
        }
        movieMusic.add(Richmedia.ElementInfo.newBuilder().setModelId(0).setName("Morning")
                .setLink(mediaUrl("movie-music-1.mp3")).setDefault(1).build());
        movieMusic.add(Richmedia.ElementInfo.newBuilder().setModelId(0).setName("Evening")
                .setLink(mediaUrl("movie-music-2.mp3")).setDefault(0).build());
        // One MPEG-1 layer III frame (128 kbit/s, 44.1 kHz, 417 bytes) whose zero side info is silence.
        byte[] silence = new byte[417];
        silence[0] = (byte) 0xff;
        silence[1] = (byte) 0xfb;
        silence[2] = (byte) 0x90;
        fileStore.put(BUCKET, "movie-music-1.mp3", silence, "audio/mpeg");
        fileStore.put(BUCKET, "movie-music-2.mp3", silence, "audio/mpeg");
    }

    /** The page of a template: the bridge's cinemaInfo, pauseMusic and resumeMusic as page functions. */
    private String templatePage(String name) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>\n"
                + "<body><h1 id=\"title\"></h1><div id=\"slides\"></div><audio id=\"music\" loop></audio>\n"
                + "<script>\n"
                + "function cinemaInfo(info) {\n"
                + "  if (info.title !== undefined) document.getElementById('title').textContent = info.title;\n"
                + "  if (info.slides) {\n"
                + "    var box = document.getElementById('slides');\n"
                + "    box.innerHTML = '';\n"
                + "    info.slides.forEach(function (src) { var img = document.createElement('img'); img.src = src; box.appendChild(img); });\n"
                + "  }\n"
                + "  var music = document.getElementById('music');\n"
                + "  if (info.audioUrl === 'no_music') { music.pause(); music.removeAttribute('src'); return; }\n"
                + "  music.src = info.audioUrl === 'default_music' ? '" + mediaUrl("movie-music-1.mp3") + "' : info.audioUrl;\n"
                + "  music.play();\n"
                + "}\n"
                + "function pauseMusic() { document.getElementById('music').pause(); }\n"
                + "function resumeMusic() { var music = document.getElementById('music'); if (music.src) music.play(); }\n"
                + "</script>\n</body></html>\n";
    }

    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Reads fm-uid/fm-session into the Context; refuses rpcs that need a user without a valid pair. */
    private final class Auth implements ServerInterceptor {
        @Override
        public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers,
                                                           ServerCallHandler<Q, R> next) {
            String method = call.getMethodDescriptor().getFullMethodName();
            String token = state.sessionPair(headers.getAll(UID_HEADER), headers.getAll(SESSION_HEADER));
            String uid;
            synchronized (state) {
                uid = token == null ? null : state.sessions.get(token);
            }
            log("rpc " + method.substring(method.lastIndexOf('.') + 1) + (uid == null ? "" : " uid " + uid));
            if (uid == null && !NO_AUTH.contains(method)) {
                call.close(Status.UNAUTHENTICATED, new Metadata());
                return new ServerCall.Listener<Q>() {
                };
            }
            Context context = Context.current().withValue(BackendState.UID, uid).withValue(BackendState.TOKEN, token);
            return Contexts.interceptCall(context, call, headers, next);
        }
    }

    private User.UserLoginResponse loginAnswer(UserRec user) {
        return User.UserLoginResponse.newBuilder().setCode(User.UserLoginResponse.LoginResponseCode.SUCCESS)
                .setUid(Long.parseLong(user.uid)).setSession(state.openSession(user)).build();
    }

    private final class Users extends UserServiceGrpc.UserServiceImplBase {

        @Override
        public void prepare(User.UserPrepareRequest request, StreamObserver<User.UserPrepareResponse> out) {
            // A build older than the offered one (secure carries the app's version code) is told
            // to upgrade; any other is current.
            User.UserPrepareResponse offer = upgrade;
            state.answer(out, () -> offer != null && request.getSecure() < offer.getVersion() ? offer
                    : User.UserPrepareResponse.newBuilder().setCode(User.UserPrepareResponse.PrepareCode.SUCCESS).build());
        }

        @Override
        public void askForVerifyUser(User.UserAskForVerifyRequest request, StreamObserver<User.UserAskForVerifyResponse> out) {
            state.answer(out, () -> {
                String phone = request.getData();
                UserRec user = state.userByMobile(phone);
                // flag: 1 = registering (number must be new), 2 = forgot password (number must exist)
                if (request.getFlag() == 1 && user != null) {
                    throw fail(Status.Code.ALREADY_EXISTS, BackendState.AUTH_USER_EXISTS, "already registered");
                }
                if (request.getFlag() == 2 && user == null) {
                    throw fail(Status.Code.NOT_FOUND, BackendState.USER_NOT_FOUND, "no such user");
                }
                long now = System.currentTimeMillis();
                CodeRec old = state.codes.get(phone);
                if (old != null && old.type == request.getTypeValue() && now - old.sentAt < RESEND_MS) {
                    throw fail(Status.Code.RESOURCE_EXHAUSTED, BackendState.AUTH_TOO_FREQUENCY, "too frequent");
                }
                CodeRec code = new CodeRec();
                code.code = String.format("%04d", state.random.nextInt(10000));
                code.sentAt = now;
                code.type = request.getTypeValue();
                state.codes.put(phone, code);
                log("verify code for " + phone + ": " + code.code);
                return User.UserAskForVerifyResponse.newBuilder()
                        .setCode(User.UserAskForVerifyResponse.AskResponseCode.SUCCESS).build();
            });
        }

        @Override
        public void verifyCode(User.UserVerifyCodeRequest request, StreamObserver<User.UserVerifyCodeResponse> out) {
            state.answer(out, () -> {
                String phone = request.getMobile();
                CodeRec code = state.codes.get(phone);
                if (code == null || System.currentTimeMillis() - code.sentAt > CODE_TTL_MS
                        || !code.code.equals(request.getValidationCode())) {
                    throw fail(Status.Code.FAILED_PRECONDITION, BackendState.USER_UNAUTHENTICATED, "wrong verify code");
                }
                state.codes.remove(phone);
                UserRec user = state.userByMobile(phone);
                if (user == null) {
                    user = state.createUser(phone);
                    log("registered " + phone + " as uid " + user.uid);
                }
                User.UserLoginResponse login = loginAnswer(user);
                return User.UserVerifyCodeResponse.newBuilder()
                        .setCode(User.UserVerifyCodeResponse.VerifyCodeResponseCode.SUCCESS)
                        .setUid(login.getUid()).setSession(login.getSession()).build();
            });
        }

        @Override
        public void login(User.UserLoginRequest request, StreamObserver<User.UserLoginResponse> out) {
            state.answer(out, () -> {
                switch (request.getType()) {
                    case MOBILE: {
                        UserRec user = state.userByMobile(request.getAuth());
                        if (user == null) {
                            throw fail(Status.Code.NOT_FOUND, BackendState.USER_NOT_FOUND, "no such user");
                        }
                        if (user.password == null || !Arrays.equals(user.password, request.getData().toByteArray())) {
                            throw fail(Status.Code.FAILED_PRECONDITION, BackendState.USER_UNAUTHENTICATED, "wrong password");
                        }
                        return loginAnswer(user);
                    }
                    case DEVICE_KEY: {
                        // identified by the fm-uid/fm-session headers
                        String uid = BackendState.UID.get();
                        if (uid == null) {
                            throw fail(Status.Code.FAILED_PRECONDITION, BackendState.USER_UNAUTHENTICATED, "session expired");
                        }
                        return loginAnswer(state.users.get(uid));
                    }
                    case TOKEN_YIXIN:
                    case TOKEN_WECHAT: {
                        Common.ThirdParty party = request.getType() == User.UserLoginRequest.LoginBy.TOKEN_YIXIN
                                ? Common.ThirdParty.YIXIN : Common.ThirdParty.WECHAT;
                        for (UserRec user : state.users.values()) {
                            if (request.getAuth().equals(user.binds.get(party))) {
                                return loginAnswer(user);
                            }
                        }
                        throw fail(Status.Code.NOT_FOUND, BackendState.USER_NOT_BOUND, "not bound");
                    }
                    default:
                        throw fail(Status.Code.INVALID_ARGUMENT, BackendState.USER_UNAUTHENTICATED, "unknown login type");
                }
            });
        }

        @Override
        public void logout(User.UserLogoutRequest request, StreamObserver<User.UserLogoutResponse> out) {
            state.answer(out, () -> {
                state.sessions.remove(BackendState.TOKEN.get());
                return User.UserLogoutResponse.getDefaultInstance();
            });
        }

        @Override
        public void changePassword(User.UserChangePwdRequest request, StreamObserver<User.UserChangePwdResponse> out) {
            state.answer(out, () -> {
                state.me().password = request.getPassword().toByteArray();
                return User.UserChangePwdResponse.getDefaultInstance();
            });
        }

        @Override
        public void setUserInfo(User.SetUserInfoRequest request, StreamObserver<User.UserSetUserInfoResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                if (request.hasNickname()) {
                    me.nickname = request.getNickname().getValue();
                }
                if (request.hasPhoto()) {
                    me.photo = request.getPhoto().getValue();
                }
                if (request.hasBirthday()) {
                    me.birthday = request.getBirthday().getValue();
                }
                if (request.getSexValue() != 0) {
                    me.sex = request.getSexValue();
                }
                long t = state.touchUsers(state.neighbours(me.uid), BackendState.UINFOS);
                me.tags[BackendState.UINFO] = t;
                return User.UserSetUserInfoResponse.newBuilder().setInfo(state.info(me)).build();
            });
        }

        @Override
        public void getUserInfo(User.UserGetUserInfoRequest request, StreamObserver<User.UserGetUserInfoResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                User.UserGetUserInfoResponse.Builder b = User.UserGetUserInfoResponse.newBuilder()
                        .setInfo(state.info(me)).setTimestamp(me.tags[BackendState.UINFO]);
                for (Common.ThirdParty party : me.binds.keySet()) {
                    b.addBind(Common.UserBindObject.newBuilder().setType(party));
                }
                return b.build();
            });
        }

        @Override
        public void checkMobileBind(User.CheckMobileBindRequest request, StreamObserver<User.CheckMobileBindResponse> out) {
            state.answer(out, () -> {
                // A new number may be bound (the user is made at VerifyCode); a registered one is reported.
                if (state.userByMobile(request.getMobile()) != null) {
                    throw fail(Status.Code.ALREADY_EXISTS, BackendState.AUTH_USER_EXISTS, "already registered");
                }
                return User.CheckMobileBindResponse.getDefaultInstance();
            });
        }

        @Override
        public void bindThirdParty(User.BindThirdPartyRequest request, StreamObserver<User.BindThirdPartyResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                for (UserRec other : state.users.values()) {
                    if (other != me && request.getOpenid().equals(other.binds.get(request.getType()))) {
                        return User.BindThirdPartyResponse.newBuilder().setCode(1).build();
                    }
                }
                me.binds.put(request.getType(), request.getOpenid());
                me.tags[BackendState.UINFO] = state.bumpTag();
                return User.BindThirdPartyResponse.newBuilder().setCode(0).build();
            });
        }

        @Override
        public void addUserAddress(User.AddUserAddressRequest request, StreamObserver<User.AddUserAddressResponse> out) {
            state.answer(out, () -> {
                long id = state.nextId();
                state.me().addresses.add(request.getAddress().toBuilder().setId(id).build());
                return User.AddUserAddressResponse.newBuilder().setAddressId(id).build();
            });
        }

        @Override
        public void getUserAddress(User.GetUserAddressRequest request, StreamObserver<User.GetUserAddressResponse> out) {
            state.answer(out, () -> User.GetUserAddressResponse.newBuilder().addAllAddresses(state.me().addresses).build());
        }

        @Override
        public void setPushToken(User.SetPushTokenRequest request, StreamObserver<User.SetPushTokenResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                me.pushTokenType = request.getTokenType();
                me.pushToken = request.getToken();
                return User.SetPushTokenResponse.getDefaultInstance();
            });
        }
    }

    private final class Syncs extends SyncServiceGrpc.SyncServiceImplBase {

        @Override
        public void syncStatus(Sync.SyncStatusRequest request, StreamObserver<Sync.SyncStatusResponse> out) {
            state.answer(out, () -> {
                long[] tags = state.me().tags;
                return Sync.SyncStatusResponse.newBuilder()
                        .setUinfoTime(tags[BackendState.UINFO]).setFamiliesTime(tags[BackendState.FAMILIES])
                        .setMembersTime(tags[BackendState.MEMBERS]).setUinfosTime(tags[BackendState.UINFOS])
                        .setUnreadFeedsTime(tags[BackendState.UNREAD_FEEDS])
                        .setUnreadMessagesTime(tags[BackendState.UNREAD_MESSAGES]).build();
            });
        }

        @Override
        public void syncNotify(Sync.SyncNotifyRequest request, StreamObserver<Sync.SyncNotifyResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                Sync.SyncNotifyResponse.Builder b = Sync.SyncNotifyResponse.newBuilder();
                for (Sync.Notify notify : state.notifies) {
                    if (notify.getId() > me.lastNotifyId) {
                        b.addNotify(notify);
                        me.lastNotifyId = notify.getId();
                    }
                }
                return b.build();
            });
        }

        @Override
        public void syncNeighborsInfo(Sync.SyncNeighborsInfoRequest request, StreamObserver<Sync.SyncNeighborsInfoResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                Sync.SyncNeighborsInfoResponse.Builder b = Sync.SyncNeighborsInfoResponse.newBuilder()
                        .setVersion(me.tags[BackendState.UINFOS]);
                for (String uid : state.neighbours(me.uid)) {
                    b.addInfo(state.info(state.users.get(uid)));
                }
                return b.build();
            });
        }

        @Override
        public void syncTimelineUserInfo(Sync.SyncTimelineUserInfoRequest request,
                                         StreamObserver<Sync.SyncTimelineUserInfoResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                int unread = 0;
                for (MessageRec msg : state.messages) {
                    if (msg.to.equals(me.uid) && msg.score > me.messagesReadTime) {
                        unread++;
                    }
                }
                return Sync.SyncTimelineUserInfoResponse.newBuilder().setReadTime(me.messagesReadTime)
                        .setUnreadCount(unread).setTime(me.tags[BackendState.UNREAD_MESSAGES]).build();
            });
        }

        @Override
        public void markTimelineUserInfo(Sync.MarkTimelineUserInfoRequest request,
                                         StreamObserver<Sync.MarkTimelineUserInfoResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                me.messagesReadTime = state.now();
                me.tags[BackendState.UNREAD_MESSAGES] = state.bumpTag();
                return Sync.MarkTimelineUserInfoResponse.getDefaultInstance();
            });
        }

        @Override
        public void syncFeeds(Sync.SyncFeedsRequest request, StreamObserver<Sync.SyncFeedsResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                Sync.SyncFeedsResponse.Builder b = Sync.SyncFeedsResponse.newBuilder()
                        .setTime(me.tags[BackendState.UNREAD_FEEDS]);
                for (FamilyRec family : state.families.values()) {
                    if (BackendState.member(family, me.uid) == null) {
                        continue;
                    }
                    Long read = me.feedsReadTime.get(family.id);
                    long readTime = read == null ? 0 : read;
                    int unread = 0;
                    for (BackendState.FeedRec feed : state.feeds.values()) {
                        if (feed.feed.getFamilyId().equals(family.id) && !feed.feed.getUid().equals(me.uid)
                                && feed.score > readTime) {
                            unread++;
                        }
                    }
                    b.addUnread(Sync.FamilyUnread.newBuilder().setFamilyId(family.id).setReadTime(readTime)
                            .setUnreadCount(unread));
                }
                return b.build();
            });
        }

        @Override
        public void markFeeds(Sync.markFeedsRequest request, StreamObserver<Sync.markFeedsResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                state.familyOf(me, request.getFamilyId());
                me.feedsReadTime.put(request.getFamilyId(), state.now());
                me.tags[BackendState.UNREAD_FEEDS] = state.bumpTag();
                return Sync.markFeedsResponse.getDefaultInstance();
            });
        }
    }

    private final class NosTokens extends NosServiceGrpc.NosServiceImplBase {
        @Override
        public void getNosToken(Nos.GetNosTokenRequest request, StreamObserver<Nos.GetNosTokenResponse> out) {
            state.answer(out, () -> {
                Nos.GetNosTokenResponse.Builder b = Nos.GetNosTokenResponse.newBuilder();
                for (int i = 0; i < request.getTokenCount(); i++) {
                    String token = state.randomToken();
                    nosTokens.add(token);
                    b.addTokens(Nos.NosTokenInfo.newBuilder().setBucketName(BUCKET)
                            .setObjectName("obj-" + state.nextId() + "-" + state.randomToken().substring(0, 8))
                            .setToken(token));
                }
                return b.build();
            });
        }
    }

    private final class Banners extends BannerServiceGrpc.BannerServiceImplBase {
        @Override
        public void getBanner(Banner.GetBannerInfoRequest request, StreamObserver<Banner.GetBannerInfoResponse> out) {
            state.answer(out, () -> Banner.GetBannerInfoResponse.newBuilder().addAllBanners(banners).build());
        }

        @Override
        public void getActivityData(Banner.GetActivityDataRequest request, StreamObserver<Banner.GetActivityDataResponse> out) {
            state.answer(out, () -> {
                // A small key-value store per activity and family: "get" reads it, any other method merges the options.
                state.me();
                String key = request.getActivityId() + "/" + request.getFamilyId();
                Map<String, String> data = activityData.get(key);
                if (data == null) {
                    data = new HashMap<>();
                    activityData.put(key, data);
                }
                if (!"get".equals(request.getMethod())) {
                    data.putAll(request.getOptionsMap());
                }
                return Banner.GetActivityDataResponse.newBuilder().putAllParameters(data).build();
            });
        }
    }

    private final class Movies extends RichmediaServiceGrpc.RichmediaServiceImplBase {
        @Override
        public void getPicMovieModel(Richmedia.GetPicMovieModelRequest request,
                                     StreamObserver<Richmedia.GetPicMovieModelResponse> out) {
            state.answer(out, () -> Richmedia.GetPicMovieModelResponse.newBuilder().addAllModels(movieModels).build());
        }

        @Override
        public void getPicMovieMusic(Richmedia.GetPicMovieMusicRequest request,
                                     StreamObserver<Richmedia.GetPicMovieMusicResponse> out) {
            state.answer(out, () -> Richmedia.GetPicMovieMusicResponse.newBuilder().addAllElements(movieMusic).build());
        }

        @Override
        public void addPicMovie(Richmedia.AddPicMovieRequest request, StreamObserver<Richmedia.AddPicMovieResponse> out) {
            state.answer(out, () -> {
                state.familyOf(state.me(), request.getFamilyId());
                byte[] template = fileStore.get(BUCKET, "movie-model-" + request.getModelId() + ".html");
                if (template == null) {
                    throw fail(Status.Code.NOT_FOUND, 0, "no such model");
                }
                long id = state.nextId();
                movies.put(id, request);
                // The movie's page: its template showing the request's content.
                String page = new String(template, StandardCharsets.UTF_8).replace("</body>",
                        "<script>cinemaInfo(" + request.getContent().replace("</", "<\\/") + ");</script>\n</body>");
                fileStore.put(BUCKET, "movie-" + id + ".html", page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return Richmedia.AddPicMovieResponse.newBuilder().setMovieId(id)
                        .setMovieUrl(mediaUrl("movie-" + id + ".html")).build();
            });
        }
    }
}
