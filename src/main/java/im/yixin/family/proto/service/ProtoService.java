/*
 * Base for the gRPC services: it gives subclasses the shared hub, channel and session objects plus
 * an event bus, and defines ProtoCall, which gates each RPC on readiness and login before running
 * it. execute first checks that the hub is ready, queueing the call on the hub if not, then checks
 * login, queueing the call for auth retry or failing it. Only then does the RPC run, either
 * blocking on the caller's thread or through a future whose listener runs on an executor from the
 * channel manager. A failure that shows an invalid login notifies the hub and may requeue the call
 * instead of failing it.
 */
package im.yixin.family.proto.service;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.util.log.Logger;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.request.ChannelManager;
import im.yixin.family.proto.service.request.FamilyCache;
import im.yixin.family.proto.service.request.GrpcErrors;
import im.yixin.family.proto.service.request.NotifyHandler;
import im.yixin.family.proto.service.request.RequestCallback;
import im.yixin.family.proto.service.request.SyncState;
import im.yixin.family.proto.service.request.UserManager;

import java.util.concurrent.Executor;

/**
 * @brief grpc服务基类
 */
public class ProtoService {

    /**
     * Both are captured once at construction, while the session-backed getters below fetch the
     * family session again on each call.
     */
    private final ServiceManager serviceHub;
    private final ChannelManager channelManager;

    public ProtoService(ServiceManager serviceHub) {
        this.serviceHub = serviceHub;
        this.channelManager = serviceHub.getChannelManager();
    }

    public final String getAccountId() {
        return channelManager.getAccountId();
    }

    protected final Context getContext() {
        return serviceHub.getContext();
    }

    protected final ChannelManager getChannelManager() {
        return channelManager;
    }

    protected final SyncState getSyncState() {
        return channelManager.getFamilySession().getSyncState();
    }

    protected final UserManager getUserManager() {
        return channelManager.getFamilySession().getUserManager();
    }

    protected final FamilyCache getFamilyCache() {
        return channelManager.getFamilySession().getFamilyCache();
    }

    protected final NotifyHandler getNotifyHandler() {
        return channelManager.getFamilySession().getNotifyHandler();
    }

    protected final ServiceManager getHub() {
        return serviceHub;
    }

    protected final void fireEvent(YXFEvent event) {
        // Events go through the process-wide event manager singleton, so all services publish on
        // one bus.
        YXFEventManager.getInstance().fire(event);
    }

    /**
     * Call管理器
     */
    protected abstract class ProtoCall<RespT> extends RequestCallback<RespT> {

        /**
         * Stored by execute so that a call resumed later through runNow keeps the same blocking or
         * async mode.
         */
        private boolean synchronous;

        /**
         * 返回true时不等待准备流程
         */
        protected boolean skipsPrepareWait() {
            return false;
        }

        /**
         * 返回true时不校验登录状态
         */
        protected boolean skipsLoginCheck() {
            return false;
        }

        /**
         * 鉴权失败时是否稍后重试
         */
        protected boolean retryOnFailure() {
            return true;
        }

        @Override
        public final void execute(boolean synchronous) {
            Logger.info("ProtoService", "call " + describe());
            this.synchronous = synchronous;

            // A call that fails either gate has already been queued or failed inside the check and
            // returns here without running.
            if (ensurePrepared()) {
                checkAuthAndDispatch();
            }
        }

        final void runNow() {
            // Goes straight to the RPC, bypassing both gates that execute applies.
            dispatch();
        }

        /**
         * Runs the login check and dispatches if it passes.
         */
        private void checkAuthAndDispatch() {
            if (checkAuth()) {
                dispatch();
            }
        }

        private void dispatch() {
            invoke(synchronous);
        }

        /**
         * 确保已准备已处理，否则等待
         */
        private boolean ensurePrepared() {
            if (!skipsPrepareWait() && !serviceHub.isReady()) {
                Logger.warn("ProtoService", "checkPrepare failure call " + describe());
                // When the hub is not ready the call is released and queued instead of run; the
                // prepare call uses skipsPrepareWait to bypass this gate.
                serviceHub.release();
                serviceHub.enqueuePendingPrepare(this);
                return false;
            }

            return true;
        }

        /**
         * 校验登录流程
         */
        private boolean checkAuth() {
            if (!skipsLoginCheck() && !getChannelManager().isLoggedIn()) {
                Logger.warn("ProtoService", "checkAuth failure call " + describe());
                // With retry the call waits in the hub's auth queue; without it the callback fails
                // at once with an unauthenticated error.
                if (retryOnFailure()) {
                    serviceHub.enqueuePendingAuth(this);
                } else {
                    fail(GrpcErrors.unauthenticatedError());
                }
                return false;
            }

            return true;
        }

        /**
         * 执行Grpc服务
         */
        private void invoke(boolean synchronous) {
            if (synchronous) {
                // Synchronous mode passes no future, so handleResult runs the blocking stub on the
                // current thread.
                handleResult(null);
            } else {
                final ListenableFuture<RespT> future = createFuture();
                future.addListener(new Runnable() {
                    @Override
                    public void run() {
                        // The listener runs only once the future is done, so get() there returns
                        // immediately or throws the call's failure.
                        handleResult(future);
                    }
                }, callbackExecutor());
            }
        }

        private void handleResult(ListenableFuture<RespT> future) {
            try {
                // Any throwable, including one from get() or the blocking stub, goes to
                // handleFailure, which decides whether the callback is failed.
                RespT result = future != null ? future.get() : callBlocking();
                complete(result);
            } catch (Throwable ex) {
                if (handleFailure(ex)) {
                    fail(ex);
                }
            }
        }

        private boolean handleFailure(Throwable exception) {
            if (GrpcErrors.isUnauthenticated(exception)) {
                Logger.warn("ProtoService", "doCallFailure with unauth call " + describe());
                serviceHub.onAuthInvalid();

                // A requeued call returns false so its callback is not failed now and can still
                // complete when it is run again after login.
                if (retryOnFailure()) {
                    serviceHub.enqueuePendingAuth(this);
                    return false;
                }
            } else if (GrpcErrors.isIoError(exception)) {
                Logger.warn("ProtoService", "doCallFailure with IO error call " + describe());
                serviceHub.noop();
            }
            // IO errors, any other failure, and auth failures without retry all fail the callback.
            return true;
        }

        private Executor callbackExecutor() {
            // A new executor is requested from the channel manager for each async call.
            return getChannelManager().createExecutor();
        }

        protected abstract ListenableFuture<RespT> createFuture();

        protected abstract RespT callBlocking();

    }
}
