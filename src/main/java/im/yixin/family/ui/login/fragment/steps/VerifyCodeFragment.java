/*
 * Verification-code step of the login flow. restoreState reads the phone number and country code,
 * records an entry statistic, focuses the code input and starts the resend countdown. When the
 * code layout reports a full code, submitVerifyCode sends it with the canonical phone number to
 * verifyAuth. Replies come back through onEvent: success caches the number and finishes the flow,
 * and failure clears and shakes the input. The resend link and the no-code dialog both request a
 * new code through sendVerifyCode, and restoreState must run first because it sets the phone
 * fields and creates the countdown controller.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.util.CountdownTimer;
import im.yixin.util.ToastUtils;
import im.yixin.util.phone.CanonicalPhoneNumbers;
import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.EventHelper;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.AccountPair;
import im.yixin.family.proto.service.event.VerifyCodeEvent;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.helper.InputMethodUtils;
import im.yixin.family.ui.login.helper.LoginArgs;
import im.yixin.family.ui.login.helper.SmsCodeButtonController;
import im.yixin.family.ui.login.helper.ViewUtils;
import im.yixin.family.ui.login.widget.VerifyLayout;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener, VerifyLayout.CodeWatcherListener {
    protected TextView tipView;
    protected VerifyLayout verifyLayout;

    private TextView refetchView;
    private String phoneNumber;
    private String countryCode;
    private SmsCodeButtonController sendTimer;
    private TextView phoneRequestView;

    public VerifyCodeFragment(YXFBaseActivity baseActivity, StepHost host, ViewGroup group) {
        super(baseActivity, host, group);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_verify_code_layout;
    }

    @Override
    protected void initViews(View rootView) {
        // Runs from the base constructor, so these views are bound before this class's constructor
        // body executes.
        tipView = (TextView) rootView.findViewById(R.id.verify_code_tip);
        verifyLayout = (VerifyLayout) rootView.findViewById(R.id.verify_code_layout);
        refetchView = (TextView) rootView.findViewById(R.id.re_fetch_verify_code);
        phoneRequestView = (TextView) rootView.findViewById(R.id.phone_request_verify);

        refetchView.setOnClickListener(this);
        phoneRequestView.setOnClickListener(this);

        verifyLayout.setActivity(getActivity());
    }

    @Override
    public Step getStep() {
        return Step.VERIFY_CODE;
    }

    @Override
    public void restoreState(Bundle arguments) {
        String page = null;
        // Picks the statistics label for how the user reached this step; any other login type
        // leaves page null, and it is still put into the map.
        switch (getHost().getLoginType()) {
            case REGISTER:
                page = "注册页面进入";
                break;
            case MODIFY_PASSWORD:
                page = "修改密码进入";
                break;
            case FORGET_PASSWORD:
                page = "登录页面忘记密码进入";
                break;
            case THIRD_AUTH:
                page = "第三方登录输入手机号进入";
                break;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("CodeRefer", page);
        StatTracker.trackEvent("EnterCode", "Login", null, data);

        phoneNumber = LoginArgs.getPhoneNumber(arguments);
        countryCode = LoginArgs.getCountryCode(arguments);
        verifyLayout.setWatcherLister(this);
        // The keyboard is opened at once except when changing the password.
        if (getHost().getLoginType() != LoginMode.MODIFY_PASSWORD) {
            InputMethodUtils.focusAndShowKeyboard(getActivity(), verifyLayout.getChildAt(0));
        }
        // The phone-call option starts hidden; the countdown controller below is given this view
        // along with its tick listener.
        phoneRequestView.setVisibility(View.INVISIBLE);
        startCountdown();
    }

    @Override
    public void release() {
        verifyLayout.clearCode();
        verifyLayout.setWatcherLister(null);
        // Assumes restoreState has run, since sendTimer is created only in startCountdown.
        sendTimer.stop();
    }

    protected void clearVerifyInput() {
        verifyLayout.clearCode();
    }

    private void showSentTip() {
        tipView.setTextColor(getActivity().getResources().getColor(R.color.color_333333));
        tipView.setText(String.format(getActivity().getString(R.string.register_verify_code_sent_to), CanonicalPhoneNumbers.format(countryCode, phoneNumber)));
    }

    protected void showVerifyFailed() {
        tipView.setTextColor(getActivity().getResources().getColor(R.color.color_ff3e3e));
        tipView.setText(R.string.verify_code_failed);
    }

    @Override
    public void onEvent(YXFEvent yxfEvent) {
        // BaseFragment does nothing here, but BindVerifyFragment reaches this method through
        // super.onEvent for the send-code reply.
        super.onEvent(yxfEvent);
        switch (yxfEvent.getCode()) {
            // reply to the verify code check
            case -2147483647:
                onErrorEvent((ErrorEvent) yxfEvent);
                break;
            // reply to the verify code send request
            case -2147483644:
                onVerifyCodeResult((VerifyCodeEvent) yxfEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Loading is hidden in both branches. A network-unavailable cause shows a toast and leaves the
     * tip text as it was, and any other cause shows the red failure tip; either way the input is
     * reset for another try.
     */
    private void onErrorEvent(ErrorEvent event) {
        hideLoading();
        if (event.hasCause()) {
            if (EventHelper.isUnavailable(event)) {
                ToastUtils.showMessageRes(getActivity(), R.string.network_time_out);
            } else {
                showVerifyFailed();
            }
            clearVerifyInput();
            ViewUtils.startShake(verifyLayout, 3, null);
            InputMethodUtils.focusAndShowKeyboard(getActivity(), verifyLayout.getChildAt(0));
        } else {
            finishVerify();
        }
    }

    private void onVerifyCodeResult(VerifyCodeEvent event) {
        hideLoading();
        // With no cause the code was sent and the input is refocused. Otherwise the first matching
        // check picks the toast (too frequent, then auth limit, then generic send failure), and
        // the tip and countdown are left as they are.
        if (!event.hasCause()) {
            InputMethodUtils.focusAndShowKeyboard(getActivity(), verifyLayout.getChildAt(0));
        } else if (EventHelper.isTooFrequency(event)) {
            ToastUtils.showMessageRes(getActivity(), R.string.auth_too_frequency);
        } else if (EventHelper.isAuthLimit(event)) {
            ToastUtils.showMessageRes(getActivity(), R.string.auth_limit);
        } else {
            ToastUtils.showMessageRes(getActivity(), R.string.send_verify_code_failed);
        }
    }

    protected void cacheAccount() {
        // Stores the number as the last one authenticated; BindVerifyFragment also calls this
        // after a successful bind.
        SettingsHolder.getInstance().setLastAuthedCountryAndMobile(countryCode, phoneNumber);
    }

    private void finishVerify() {
        // Caching comes first so the stored number is in place before the host finishes the flow.
        cacheAccount();
        getHost().finishFlow();
    }

    @Override
    public void onCodeEntered() {
        // Typing again restores the neutral sent-to tip, replacing any red failure text.
        showSentTip();
    }

    @Override
    public void onCodeComplete() {
        // Hides the keyboard and submits as soon as the last box is filled, with no separate
        // confirm step.
        InputMethodUtils.setSoftInputVisible(getActivity(), false);
        submitVerifyCode();
        StatTracker.trackEvent("CodeEnter", "Login");
    }

    protected void submitVerifyCode() {
        showLoading();
        String verifyCode = verifyLayout.getTextToString();
        // The same canonical country-plus-number string is used for checking and for sending, so
        // both requests name the same account.
        String phoneNumberWithCountryCode = CanonicalPhoneNumbers.format(countryCode, phoneNumber);
        AccountPair account = new AccountPair(phoneNumberWithCountryCode, verifyCode);
        getEntranceFragment().getSession().getAccountService().verifyAuth(account);
    }

    @Override
    public void onClick(View v) {
        if (v == refetchView) {
            sendVerifyCode(true);
        } else if (v == phoneRequestView) {
            showNoReceiveDialog();
        }
    }

    protected void sendVerifyCode(boolean refetch) {
        showLoading();
        Boolean forgetFlag = LoginMode.toForgetFlag(getHost().getLoginType());
        String phoneNumberWithCountryCode = CanonicalPhoneNumbers.format(countryCode, phoneNumber);
        getEntranceFragment().getSession().getAccountService().requestVerify(phoneNumberWithCountryCode, forgetFlag, refetch);
        // Only the resend link restarts the countdown; a request from the no-code dialog passes
        // refetch false and leaves the running countdown alone.
        if (refetch) {
            startCountdown();
        }
    }

    private void showNoReceiveDialog() {
        StatTracker.trackEvent("CodeNoRecieve", "Login");
        AlertDialog.Builder builder = DialogMaker.createBuilder(getActivity());
        builder.setTitle(R.string.not_receive_verify_code_title);
        builder.setMessage(R.string.phone_verify_tip);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("NoCodeAction", "取消");
                StatTracker.trackEvent("AlertCodeNoRecieve", "Login", null, data);
            }
        });
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("NoCodeAction", "同意");
                StatTracker.trackEvent("AlertCodeNoRecieve", "Login", null, data);
                // Agreeing asks for a code again without restarting the countdown.
                sendVerifyCode(false);
            }
        });
        builder.create().show();
    }

    private void startCountdown() {
        showSentTip();
        // The controller is built once and reused, and stopping it before each start keeps a
        // resend from running two countdowns at once.
        if (sendTimer == null) {
            sendTimer = new SmsCodeButtonController(
                    new CountdownTimer.TickListener() {
                        @Override
                        public void onTick(int timeRemain) {
                            onCountdownTick(timeRemain);
                        }
                    }, phoneRequestView);
        }
        sendTimer.stop();
        sendTimer.start(60, 1000, 1000);
    }

    private void onCountdownTick(int timeRemain) {
        // Ticks are dropped once the entrance fragment is no longer added, so a countdown still
        // running after it leaves does not touch these views.
        if (!getEntranceFragment().isAdded()) {
            return;
        }

        // While time remains, the link is disabled and shows the refetch label plus the count; for
        // example, 42 gives the label followed by (42). At zero it is enabled, bold and plain.
        if (timeRemain > 0) {
            String suffix = " (" + timeRemain + ")";
            setResendButton(false, TextUtils.join("", new String[]{getActivity().getString(R.string.login_refetch_verify_code), suffix}));
        } else {
            setResendButton(true, getActivity().getString(R.string.login_refetch_verify_code));
        }
    }

    private void setResendButton(boolean showOperate, String text) {
        refetchView.setEnabled(showOperate);
        refetchView.setTypeface(showOperate ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        refetchView.setText(text);
    }

    /**
     * Back-press prompt that cannot be dismissed with back or an outside tap. The negative button
     * returns to the previous step, and the positive button has no listener, so it only closes the
     * dialog and the user stays here.
     */
    private void showWaitDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(getActivity());
        builder.setMessage(R.string.wait_for_verify_code_tip);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnToPreviousStep();
            }
        });
        builder.setPositiveButton(R.string.yes, null);
        builder.create().show();
    }

    protected void returnToPreviousStep() {
        // Hands this step and no arguments to the host to step back.
        getHost().goBack(getStep(), null);
    }

    @Override
    public boolean handleBackPress() {
        // Always consumes the back press so the host does not act on it; leaving goes through the
        // wait dialog instead.
        showWaitDialog();
        return true;
    }
}
