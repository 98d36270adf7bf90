/*
 * Base fragment with the same event-bus and PermissionDelegate wiring as the base activity, plus
 * onVisible and onInvisible hooks. Visibility combines the resumed state with the hidden state and
 * is re-checked in onResume, onPause and onHiddenChanged. With registersOnCreate true,
 * registration happens in onActivityCreated and unregistration in onDestroy; with false, they
 * happen in onResume and onPause.
 */
package im.yixin.family.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.permission.PermissionDelegate;

public class YXFBaseFragment extends Fragment implements YXFEventManager.Listener {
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

    protected boolean registersOnCreate() {
        return true;
    }

    @Override
    public void onEvent(YXFEvent event) {
    }

    protected void onPermissionResult(int requestCode, boolean result) {
    }

    private void dispatchPermissionState(boolean save, Bundle savedInstanceState) {
        permissionDelegate.saveOrRestoreState(save, savedInstanceState);
    }

    private void dispatchPermissionResult(int requestCode, int resultCode, Intent data) {
        permissionDelegate.onActivityResult(requestCode, resultCode, data);
    }

    protected final boolean isAttached() {
        return isAdded();
    }

    /**
     * Restoring permission state here means savedInstanceState may be null on a fresh fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchPermissionState(false, savedInstanceState);
        if (registersOnCreate()) {
            registerEvents(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchPermissionState(true, outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registersOnCreate()) {
            registerEvents(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!registersOnCreate()) {
            registerEvents(true);
        }

        dispatchVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!registersOnCreate()) {
            registerEvents(false);
        }

        dispatchInvisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchVisible();
        } else {
            dispatchInvisible();
        }
    }

    /**
     * Fires only when the fragment is both resumed and shown. A fragment that resumes while hidden
     * gets no onVisible until onHiddenChanged(false).
     */
    private void dispatchVisible() {
        if (isResumed() && !isHidden()) {
            onVisible();
        }
    }

    /**
     * Fires when the fragment is either not resumed or hidden. Hiding a resumed fragment and then
     * pausing it therefore calls onInvisible twice.
     */
    private void dispatchInvisible() {
        if (!isResumed() || isHidden()) {
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchPermissionResult(requestCode, resultCode, data);
    }
}
