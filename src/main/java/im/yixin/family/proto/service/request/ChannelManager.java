/*
 * Builds the gRPC channel the request layer sends calls through, and offers account, executor and
 * thread helpers around one FamilySession. The constructor wraps the given channel once with
 * logging and a header listener, so each call made through getChannel carries product, version, a
 * fresh request id and the active account's auth headers. createChannel adds a second auth-header
 * listener for a given Session on top of that wrapped channel. createHandler starts a dedicated
 * thread for each handler, and quitHandler stops that handler's looper, so the two are meant to be
 * called as a pair.
 */
package im.yixin.family.proto.service.request;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.util.concurrent.MoreExecutors;

import im.yixin.family.proto.auth.Session;
import im.yixin.family.proto.channel.ChannelFactory;
import im.yixin.family.proto.channel.HeaderListener;
import im.yixin.family.proto.headers.AuthHeaders;
import im.yixin.family.proto.headers.ProductHeader;
import im.yixin.family.proto.headers.RidHeader;
import im.yixin.family.proto.headers.VersionHeader;
import im.yixin.family.session.FamilySession;

import io.grpc.Channel;
import io.grpc.Metadata;

import java.util.concurrent.Executor;

public final class ChannelManager {
    /**
     * Dependencies
     */

    private final Context context;
    private final FamilySession familySession;

    private Channel channel;

    public ChannelManager(Context context, FamilySession familySession, Channel channel) {
        this.context = context;
        this.familySession = familySession;

        // Wrapping happens once, here, so the channel field holds the decorated channel and not
        // the raw one passed in.
        this.channel = wrapChannel(channel);
    }

    private Channel wrapChannel(Channel channel) {
        channel = ChannelFactory.withLogging(channel);
        // The listener runs on each outgoing call and asks the session for its active account at
        // that moment, so later calls pick up whatever account the session then reports without
        // the channel being rebuilt.
        channel = ChannelFactory.withAuthHeaders(channel, new HeaderListener() {
            @Override
            public void onSendHeaders(Metadata headers) {
                // application
                ProductHeader.putProduct(headers);
                VersionHeader.putVersion(headers, context);

                // A new random id is generated on every send, so no two requests share one.
                RidHeader.putRid(headers, UuidGenerator.newUuid());

                // auth
                AuthHeaders.putAuthHeaders(headers, familySession.getActiveAccount());
            }

            @Override
            public void onReceiveHeaders(Metadata headers) {
            }
        });

        // done
        return channel;
    }

    /**
     * Bootstrap
     */

    public final FamilySession getFamilySession() {
        return familySession;
    }

    public final String getAccountId() {
        return familySession.getAccountId();
    }

    public final boolean isLoggedIn() {
        return familySession.hasAccount();
    }

    public final Channel getChannel() {
        return channel;
    }

    /**
     * API
     */

    public final Channel createChannel(Session session) {
        // Builds on the already-wrapped channel, so both listeners run on calls made through the
        // result: the session-wide headers and the auth headers of the given Session.
        return ChannelFactory.withAuthHeaders(channel, new MetadataInterceptor(session));
    }

    public final void updateAccount(Session session) {
        familySession.updateAccount(session);
    }

    public final void logout() {
        familySession.logout();
    }

    public final Executor createExecutor() {
        // A direct executor runs each task on the thread that submits it, with no thread of its
        // own.
        return MoreExecutors.newDirectExecutorService();
    }

    public final Handler createHandler(String name, Handler.Callback callback) {
        // Each call starts a new thread that keeps running until quitHandler is called with the
        // returned handler.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper(), callback);
    }

    public final void quitHandler(Handler handler) {
        handler.getLooper().quit();
    }

    /**
     * Header listener bound to one fixed Session; it adds that session's auth headers on send and
     * ignores received headers.
     */
    private static class MetadataInterceptor implements HeaderListener {
        private final Session source;

        private MetadataInterceptor(Session source) {
            this.source = source;
        }

        @Override
        public void onSendHeaders(Metadata headers) {
            AuthHeaders.putAuthHeaders(headers, source);
        }

        @Override
        public void onReceiveHeaders(Metadata headers) {
        }
    }
}
