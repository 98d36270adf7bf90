/*
 * Base activity that connects each subclass to the event bus and to a PermissionDelegate. The
 * delegate saves and restores the state of permission requests and turns activity results into
 * onPermissionResult calls. registersOnCreate decides when the activity is on the bus: true
 * registers in onCreate and unregisters in onDestroy, while false does the same in onResume and
 * onPause. The class also reports lifecycle steps to ActivityTracker and can drop the saved
 * fragment state.
 */
package im.yixin.family.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.permission.PermissionDelegate;

/**
 * 基础 Activity 类，对权限请求结果及事件总线进行了添加
 */
public class YXFBaseActivity extends AppCompatActivity implements YXFEventManager.Listener {
    /**
     * Token returned by register, which must be passed back to unregister.
     */
    private Object eventRegistration;

    private final PermissionDelegate permissionDelegate = new PermissionDelegate(this) {
        @Override
        protected void onResult(int requestCode, boolean result) {
            onPermissionResult(requestCode, result);
        }
    };

    private void registerEvents(boolean register) {
        if (register) {
            eventRegistration = YXFEventManager.getInstance().register(this);
        } else {
            YXFEventManager.getInstance().unregister(eventRegistration);
        }
    }

    protected final void fireEvent(YXFEvent event) {
        YXFEventManager.getInstance().fire(event);
    }

    /**
     * Subclasses should return a constant value, because registration and unregistration each
     * check it separately; a value that changed between the calls would leave the two unpaired.
     */
    protected boolean registersOnCreate() {
        return true;
    }

    /**
     * 接收事件总线消息
     */
    @Override
    public void onEvent(YXFEvent event) {
    }

    /**
     * 权限请求结果的回调，执行需要权限的操作
     *
     * @param requestCode 请求码
     * @param result      权限结果
     */
    protected void onPermissionResult(int requestCode, boolean result) {
    }

    private void dispatchPermissionState(boolean save, Bundle savedInstanceState) {
        permissionDelegate.saveOrRestoreState(save, savedInstanceState);
    }

    private void dispatchPermissionResult(int requestCode, int resultCode, Intent data) {
        permissionDelegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returning false removes the saved fragments from outState, so fragments are created fresh
     * instead of being restored.
     */
    protected boolean keepFragmentState() {
        return true;
    }

    private void clearFragmentState(boolean save, Bundle outState) {
        if (save && !keepFragmentState()) {
            if (outState != null) {
                // The support FragmentActivity saves its fragments under this key.
                outState.remove("android:support:fragments");
            }
        }
    }

    protected final boolean isInActivityStack() {
        return ActivityTracker.getInstance().isTracked(this);
    }

    protected final boolean isCurrentActivity() {
        return ActivityTracker.getInstance().isCurrentActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().onHostCreate(this);
        // Restores any pending permission request; savedInstanceState is null on a first launch.
        dispatchPermissionState(false, savedInstanceState);
        if (registersOnCreate()) {
            registerEvents(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super.onSaveInstanceState, so the fragments key has already been written and
        // can be removed.
        clearFragmentState(true, outState);
        dispatchPermissionState(true, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().onHostDestroy(this);
        if (registersOnCreate()) {
            registerEvents(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().onHostResume(this);
        if (!registersOnCreate()) {
            registerEvents(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance().onHostPause(this);
        if (!registersOnCreate()) {
            registerEvents(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the delegate handles the ones that belong to its
        // permission requests.
        dispatchPermissionResult(requestCode, resultCode, data);
    }
}
