package im.yixin.family.ui.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app goes to the background: it counts the started activities, and when the last
 * one stops, no activity of the app is visible any more.
 */
public abstract class AppBackgroundDetector {

    private int startedCount;

    /**
     * Starts watching the activities of the application. Call once.
     */
    public void attach(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // An activity stopped to be recreated for a configuration change is started again
                // at once, so that is not going to the background.
                if (startedCount == 0 && !activity.isChangingConfigurations()) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Called on the main thread when the last visible activity of the app has stopped.
     */
    protected abstract void onEnterBackground();
}
