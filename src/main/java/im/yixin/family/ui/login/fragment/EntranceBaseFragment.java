/*
 * Base class for the login entry fragments. The host sets an EntranceListener, which subclasses
 * call to switch steps, and a Bundle of step arguments. It also exposes the current FamilySession
 * from SessionManager.
 */
package im.yixin.family.ui.login.fragment;

import android.os.Bundle;

import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseFragment;
import im.yixin.family.ui.login.activity.EntranceListener;

public class EntranceBaseFragment extends YXFBaseFragment {
    private EntranceListener navigator;

    private Bundle loginArgs;

    public void setEntranceListener(EntranceListener listener) {
        this.navigator = listener;
    }

    /**
     * Returns null until setEntranceListener has been called.
     */
    public EntranceListener getEntranceListener() {
        return navigator;
    }

    public FamilySession getSession() {
        return SessionManager.getInstance().getCurrentSession();
    }

    public void setLoginArgs(Bundle loginArgs) {
        this.loginArgs = loginArgs;
    }

    /**
     * Returns the Bundle given to setLoginArgs, or null if none was set; LoginFragment treats null
     * as "prefill from the last authenticated values".
     */
    public Bundle getStepArgs() {
        return this.loginArgs;
    }
}
