/*
 * Single step of the password-change flow: each restoreState sends a verification code at once,
 * and going back finishes the activity.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.os.Bundle;
import android.view.ViewGroup;

import im.yixin.family.ui.base.YXFBaseActivity;

public class ModifyPasswordStep extends VerifyCodeFragment {
    public ModifyPasswordStep(YXFBaseActivity activity, StepHost host, ViewGroup
            container) {
        super(activity, host, container);
    }

    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        sendVerifyCode(true);
    }

    @Override
    protected void returnToPreviousStep() {
        getActivity().finish();
    }
}
