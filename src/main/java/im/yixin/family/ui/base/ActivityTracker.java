/*
 * Singleton that records which activities are alive and which one is resumed, and keeps the app's
 * ForegroundState up to date. init must be called once with the Application. It sets the base
 * intent for permission requests, registers lifecycle callbacks on API 14 and above, and attaches
 * an AppBackgroundDetector that marks the app as background. A resume sets the current activity
 * and foreground to true; a pause clears both. The onHost hooks that YXFBaseActivity calls have
 * empty bodies.
 */
package im.yixin.family.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import im.yixin.family.ui.base.permission.PermissionUI;
import im.yixin.permission.PermissionIntents;

import java.util.HashSet;

/**
 * 维护一份Activity跟踪记录
 * - 内部Activity状态生命周期
 * - 提供管理主要粒度的Activity生命周期
 */
public class ActivityTracker {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    static volatile ActivityTracker instance = null;
    private Activity currentActivity;
    private ForegroundState foregroundState;

    private final HashSet<Activity> activities = new HashSet<>();

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }

        return instance;
    }

    private ActivityTracker() {
    }

    /**
     * Until this runs, foregroundState is null and the activity set stays empty.
     */
    public final void init(Application application) {
        // 权限相关
        PermissionIntents.setBaseIntent(createPermissionIntent(application));

        // Activity声明周期相关
        if (Build.VERSION.SDK_INT >= 14) {
            // Below API 14 no callbacks are registered, so isTracked stays false and
            // currentActivity is never set.
            registerLifecycleCallbacks(application);
        }

        // 前后台状态，前后台切换监听
        foregroundState = new ForegroundState(application);
        // The background detector passes commit as false; the lifecycle callbacks pass true.
        new AppBackgroundDetector() {
            @Override
            protected void onEnterBackground() {
                foregroundState.setForeground(false, false);
            }
        }.attach(application);
    }

    public final ForegroundState getForegroundState() {
        return foregroundState;
    }

    private static Intent createPermissionIntent(Context context) {
        return new Intent(context, PermissionUI.class);
    }

    final boolean isTracked(Activity activity) {
        return activities.contains(activity);
    }

    final boolean isCurrentActivity(Activity activity) {
        return currentActivity == activity;
    }

    final void onHostCreate(Activity activity) {
        // called in YXFBaseActivity.onCreate
    }

    final void onHostDestroy(Activity activity) {
        // called in YXFBaseActivity.onDestroy
    }

    final void onHostResume(Activity activity) {
        // called in YXFBaseActivity.onResume
    }

    final void onHostPause(Activity activity) {
        // called in YXFBaseActivity.onPause
    }

    @TargetApi(14)
    private void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    @TargetApi(14)
    private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The set keeps a strong reference to each activity until its destroy callback removes
            // it.
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            foregroundState.setForeground(true, true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Between one activity's pause and the next one's resume, no activity is current and
            // foreground is false.
            currentActivity = null;
            foregroundState.setForeground(false, true);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
