package im.yixin.family.proto.service;

import android.os.Handler;
import android.os.Message;

import im.yixin.util.log.Logger;
import im.yixin.family.proto.service.request.GrpcErrors;
import im.yixin.family.proto.service.request.TimeoutConfig;

/**
 * A heavy sync runs once on start. Light syncs then follow on a handler tick whose delay depends
 * on auth state and the last error.
 */
public class SyncService extends SyncService2 {

    private boolean started;

    private final TimeoutConfig timeoutConfig = new TimeoutConfig();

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
                return false;
            }
        };
        private Handler handler;

        protected LightScheduler(String name) {
            this.name = name;
        }

        /**
         * Calling start repeatedly is safe because the handler is created only when none exists.
         */
        private void start() {
            if (handler == null) {
                handler = getChannelManager().createHandler(name, callback);
            }
        }

        /**
         * Pending ticks are removed before the handler quits. Clearing the field lets a later
         * start create a fresh handler.
         */
        private void stop() {
            if (handler != null) {
                handler.removeMessages(1);
                getChannelManager().quitHandler(handler);
                handler = null;
            }
        }

        /**
         * When stopped this does nothing, so errors that arrive after stop schedule no tick.
         */
        private void scheduleDelayed(int delay) {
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
     * Only errors reschedule here. A negative delay means no further light sync is scheduled.
     */
    @Override
    protected void onSyncError(int code, Throwable error) {
        final boolean isIoError = GrpcErrors.isIoError(error);
        final boolean isUnauthenticated = GrpcErrors.isUnauthenticated(error);

        int nextDelay = nextSyncDelay(code, isIoError, isUnauthenticated);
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
            int timeout = timeoutConfig.getTimeout(isAuthenticated());
            scheduler.scheduleDelayed(timeout);
        }
    }

    /**
     * The timeout state is reset so the next start begins from its initial timeouts.
     */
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
        return getChannelManager().getFamilySession().hasAccount();
    }
}
