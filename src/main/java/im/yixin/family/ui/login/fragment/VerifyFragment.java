/*
 * Runs a multi-step verification flow inside one ViewAnimator. The login mode picks which step
 * objects are built. Each step's view is added as an animator child, and the step is stored under
 * its Step key in the same order. goNext, goBack and goTo release the current step, change
 * currentStep, switch to the matching child and restore the new step with the given arguments.
 * Back presses, activity results and events go only to the current step. The mode must be set
 * through setLoginArgs or setLoginType before the view is created, because createSteps reads it
 * once.
 */
package im.yixin.family.ui.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.fragment.steps.BaseFragment;
import im.yixin.family.ui.login.fragment.steps.BaseFragment.Step;
import im.yixin.family.ui.login.fragment.steps.BindVerifyFragment;
import im.yixin.family.ui.login.fragment.steps.ForgetPasswordStep;
import im.yixin.family.ui.login.fragment.steps.ModifyPasswordStep;
import im.yixin.family.ui.login.fragment.steps.PhoneStep;
import im.yixin.family.ui.login.fragment.steps.StepHost;
import im.yixin.family.ui.login.fragment.steps.ThirdAuthPhoneStep;
import im.yixin.family.ui.login.fragment.steps.VerifyCodeFragment;
import im.yixin.family.ui.login.helper.InputMethodUtils;
import im.yixin.family.ui.login.helper.LoginArgs;
import im.yixin.family.ui.welcome.WelcomeActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class VerifyFragment extends EntranceBaseFragment implements BackHandler, StepHost {

    /**
     * Insertion order is the step order and must match the animator's child order, which
     * currentStepIndex relies on; it stays null when createSteps runs without a mode.
     */
    private LinkedHashMap<Step, BaseFragment> steps;
    private Step currentStep;
    private LoginMode loginType; // 流程类型

    private ViewAnimator animator;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shown step so its listeners are detached and the keyboard is hidden when
        // the fragment goes away.
        releaseCurrentStep();
    }

    private void bindViews(View parent) {
        animator = (ViewAnimator) parent.findViewById(R.id.container);
    }

    private void setup() {
        createSteps();
        showCurrentStep(getStepArgs());
    }

    /**
     * With no mode set, no steps are made and steps stays null, so showCurrentStep sends the user
     * to the welcome screen. The first step added becomes current: FORGET_PASSWORD builds
     * PhoneStep then ForgetPasswordStep, and starts on PhoneStep.
     */
    private void createSteps() {
        if (loginType == null) {
            return;
        }
        steps = new LinkedHashMap<>(Step.values().length);
        switch (loginType) {
            case THIRD_AUTH:
                addStep(new ThirdAuthPhoneStep((YXFBaseActivity) getActivity(), this, animator));
                addStep(new BindVerifyFragment((YXFBaseActivity) getActivity(), this, animator));
                break;
            case MODIFY_PASSWORD:
                addStep(new ModifyPasswordStep((YXFBaseActivity) getActivity(), this, animator));
                break;
            case FORGET_PASSWORD:
                addStep(new PhoneStep((YXFBaseActivity) getActivity(), this, animator));
                addStep(new ForgetPasswordStep((YXFBaseActivity) getActivity(), this, animator));
                break;
            // Any mode not listed, REGISTER included, gets the phone step followed by the
            // verification-code step.
            default: // register
                addStep(new PhoneStep((YXFBaseActivity) getActivity(), this, animator));
                addStep(new VerifyCodeFragment((YXFBaseActivity) getActivity(), this, animator));
        }
        this.currentStep = Iterators.get(steps.keySet().iterator(), 0);
    }

    /**
     * The view and the map entry are added together so both share an index. Each step needs a
     * distinct Step, because a repeated key would replace the map entry while its view is still
     * added, and the two orders would no longer line up.
     */
    private void addStep(BaseFragment step) {
        animator.addView(step.getRootView());
        steps.put(step.getStep(), step);
    }

    /**
     * A missing or empty step list ends the flow at the welcome screen. Otherwise the animator
     * switches to the current step's child before that step restores its state from args.
     */
    private void showCurrentStep(Bundle args) {
        if (steps == null || steps.size() == 0) {
            WelcomeActivity.start(getActivity());
            getActivity().finish();
            return;
        }
        animator.setDisplayedChild(currentStepIndex());
        BaseFragment current = currentStep();
        if (current != null) {
            current.restoreState(args);
        }
    }

    /**
     * Position of currentStep in the map's key order, used as the animator child index; it is -1
     * if the key is not present.
     */
    private int currentStepIndex() {
        return Iterators.indexOf(steps.keySet().iterator(), new Predicate<Step>() {
            @Override
            public boolean apply(Step input) {
                return isCurrent(input);
            }

            public boolean isCurrent(Step step) {
                return step == currentStep;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment baseFragment = currentStep();
        if (baseFragment != null) {
            baseFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private BaseFragment currentStep() {
        return steps == null ? null : steps.get(currentStep);
    }

    /**
     * Releasing first detaches the old step's listeners and hides the keyboard before currentStep
     * moves on.
     */
    public void goTo(Step step, Bundle args) {
        releaseCurrentStep();
        currentStep = step;
        showCurrentStep(args);
    }

    @Override
    public void goNext(Step step, Bundle args) {
        // On the last step nothing happens; ending the flow is left to finishFlow.
        if (!isLastStep(step)) {
            goTo(nextStep(step), args);
        }
    }

    @Override
    public void setLoginType(LoginMode mode) {
        this.loginType = mode;
    }

    @Override
    public LoginMode getLoginType() {
        return loginType;
    }

    @Override
    public void finishFlow() {
        LoginMode loginMode = getLoginType();
        // Both password flows open the same settings screen, with the flag true only for
        // MODIFY_PASSWORD, the flow started from self info. The activity is finished for every
        // type.
        if (loginMode == LoginMode.MODIFY_PASSWORD || loginMode == LoginMode.FORGET_PASSWORD) {
            ActivityNavigator.openNickAndPwdSettingFrom(getContext(),
                    loginMode == LoginMode.MODIFY_PASSWORD);
        } else if (loginMode == LoginMode.REGISTER) {
            ActivityNavigator.openNickAndPwdSetting(getContext());
        } else if (loginMode == LoginMode.THIRD_AUTH) {
            ActivityNavigator.startTimeline(getContext());
        }
        // Any mode not listed above opens nothing and only finishes the activity.
        getActivity().finish();
    }

    @Override
    public void goBack(Step step, Bundle args) {
        // On the first step the activity's own back handling takes over; otherwise the previous
        // step is shown with args.
        if (isFirstStep(step)) {
            getActivity().onBackPressed();
        } else {
            goTo(previousStep(step), args);
        }
    }

    /**
     * Iterators.any consumes keys up to and including the match, so the next element is the step
     * after it. That is null when step is last or not found. For keys [A, B], nextStep(A) is B and
     * nextStep(B) is null.
     */
    private Step nextStep(final Step step) {
        Iterator<Step> iterator = steps.keySet().iterator();
        Iterators.any(iterator, new Predicate<Step>() {
            @Override
            public boolean apply(Step input) {
                return isTarget(input);
            }

            public boolean isTarget(Step input) {
                return input == step;
            }
        });
        return Iterators.getNext(iterator, null);
    }

    /**
     * Takes the key just before step's index; goBack calls this only for a step that is not first,
     * so the index is at least 1.
     */
    private Step previousStep(final Step step) {
        int index = Iterators.indexOf(steps.keySet().iterator(), new Predicate<Step>() {
            @Override
            public boolean apply(Step input) {
                return isTarget(input);
            }

            public boolean isTarget(Step input) {
                return input == step;
            }
        });
        return Iterators.get(steps.keySet().iterator(), index - 1);
    }

    private boolean isFirstStep(Step step) {
        return Iterators.get(steps.keySet().iterator(), 0) == step;
    }

    private boolean isLastStep(Step step) {
        return Iterators.getLast(steps.keySet().iterator(), null) == step;
    }

    private void releaseCurrentStep() {
        BaseFragment current = currentStep();
        if (current != null) {
            current.release();
            InputMethodUtils.setSoftInputVisible(getActivity(), false);
        }
    }

    /**
     * The step's own back handling wins. Next, a step that is not first goes back one step. Only
     * otherwise is the keyboard hidden, and false tells the caller to handle back itself.
     */
    @Override
    public boolean handleBackPress() {
        BaseFragment current = currentStep();
        if (current != null) {
            if (current.handleBackPress()) {
                return true;
            }
            if (!isFirstStep(current.getStep())) {
                goBack(current.getStep(), null);
                return true;
            }
        }
        InputMethodUtils.setSoftInputVisible(getActivity(), false);
        return false;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        BaseFragment current = currentStep();
        if (current != null) {
            current.onEvent(event);
        }
    }

    /**
     * A bundle without a register type falls back to REGISTER, so createSteps builds the register
     * flow.
     */
    @Override
    public void setLoginArgs(Bundle bundle) {
        super.setLoginArgs(bundle);
        loginType = LoginArgs.getRegisterType(bundle);
        if (loginType == null) {
            loginType = LoginMode.REGISTER;
        }
    }
}
