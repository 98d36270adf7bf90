/*
 * Takes one context through a fixed sequence of init calls on storage, info, settings and
 * activity-tracking singletons, then gives SessionManager a listener before requesting the
 * session.
 */
package im.yixin.util;

import android.app.Application;
import android.content.Context;

import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.info.AppInfo;
import im.yixin.family.info.DeviceInfo;
import im.yixin.family.session.SessionListener;
import im.yixin.family.session.SessionManager;
import im.yixin.family.storage.StorageHelper;
import im.yixin.family.ui.base.ActivityTracker;
import im.yixin.family.ui.welcome.WelcomeActivity;
import im.yixin.util.log.Logger;

/**
 * The start chain of the main process: storage, app and device info, settings, activity
 * tracking, then the session, restored from the saved login when there is one.
 */
public class StartupInitializer {

    public static void init(Context context) {
        StorageHelper.init(context);
        AppInfo.init(context);
        DeviceInfo.init(context);
        SettingsHolder.initialize(context);
        // The cast requires the context passed to init to be the Application object itself; an
        // Activity or any other context throws ClassCastException here.
        ActivityTracker.getInstance().init((Application) context);

        // The listener is registered before getSession below, so it is in place when the session
        // is requested.
        SessionManager.getInstance().init(context, new SessionListener() {
            @Override
            public void onSessionStart(Context context) {
                WelcomeActivity.start(context);
            }

            @Override
            public void onUpdate(Context context, String newAccount, String newToken) {
                // Only the account is logged; the new token is left out of the log.
                Logger.info("Session", "token update " + newAccount);
            }

            @Override
            public void onAccountChanged(String account) {
                Logger.info("Session", "account " + account);
            }
        });
        SessionManager.getInstance().getSession();
    }
}
