/*
 * Verification-code step whose only change is going back: it asks the entrance listener to show
 * the login screen with no arguments.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.view.ViewGroup;

import im.yixin.family.ui.base.YXFBaseActivity;

public class ForgetPasswordStep extends VerifyCodeFragment {
    public ForgetPasswordStep(YXFBaseActivity activity, StepHost host, ViewGroup
            container) {
        super(activity, host, container);
    }

    @Override
    protected void returnToPreviousStep() {
        getEntranceFragment().getEntranceListener().showLogin(null);
    }
}
