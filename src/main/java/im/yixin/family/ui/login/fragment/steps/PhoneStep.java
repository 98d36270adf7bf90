/*
 * Collects a phone number and country, checks them, asks the account service for a verification
 * code, and on success moves the host to the next step with the phone and country as arguments.
 * The chosen country decides how input is watched: "86" uses the shared formatting watcher, and
 * other codes use this class as the watcher. The action button runs tracking and validation. The
 * send result arrives later through onEvent, and failures are shown as dialogs or toasts.
 * Subclasses change the tracking, the sending and the arguments passed on.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.util.ToastUtils;
import im.yixin.util.country.CountryCodes;
import im.yixin.util.phone.PhoneFormatUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.EventHelper;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.VerifyCodeEvent;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.helper.PhoneNumberWatcher;
import im.yixin.family.ui.common.widget.PhoneNumberEditText;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.helper.InputMethodUtils;
import im.yixin.family.ui.login.helper.LoginArgs;
import im.yixin.family.ui.login.helper.ViewUtils;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class PhoneStep extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Request code for the country picker, matched again in onActivityResult.
     */
    private static final int REQ_PHONE_REGION = 0;

    protected PhoneNumberEditText phoneInput;
    protected View inputLayout;

    private TextView errorText;
    private TextView tipText;

    private View countryLayout;
    private TextView countryName;
    /**
     * Dialing code compared with "86"; null until restoreState or the picker applies a country.
     */
    private String countryCode;

    private TextView actionButton;

    /**
     * Formatter bound for code "86" through ViewUtils.bindPhoneInput, with this class as its
     * delegate.
     */
    private PhoneNumberWatcher phoneWatcher;

    public PhoneStep(YXFBaseActivity activity, StepHost host, ViewGroup container) {
        super(activity, host, container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.entrance_phone_number_layout;
    }

    @Override
    protected void initViews(View parent) {
        inputLayout = parent.findViewById(R.id.phone_number_input_layout);
        phoneInput = (PhoneNumberEditText) parent.findViewById(R.id.phone_number_edittext);
        countryLayout = parent.findViewById(R.id.country_layout);
        countryName = (TextView) parent.findViewById(R.id.country_name);
        errorText = (TextView) parent.findViewById(R.id.error);
        actionButton = (TextView) parent.findViewById(R.id.action_button);
        tipText = (TextView) parent.findViewById(R.id.tip);

        actionButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        setupAgreementTip();
        phoneWatcher = new PhoneNumberWatcher(phoneInput);
        phoneWatcher.setDelegate(this);
    }


    @Override
    public Step getStep() {
        return Step.PHONE_NUMBER;
    }

    @Override
    public void restoreState(Bundle args) {
        // The button state is computed before the country is applied. On first show countryCode is
        // still null, so the non-empty rule applies. A kept country code is rebound rather than
        // reset to the default, and fillArgs then copies any phone number from the host's step
        // args into the input.
        super.restoreState(args);
        InputMethodUtils.focusAndShowKeyboard(getActivity(), phoneInput);
        refreshNextButton();
        if (TextUtils.isEmpty(countryCode)) {
            applyCountry(null);
        } else {
            updateCountryCode();
        }
        fillArgs();
    }

    @Override
    public void release() {
        super.release();
        phoneInput.removeTextChangedListener(phoneWatcher);
        phoneInput.removeTextChangedListener(this);
    }

    /**
     * Not a lifecycle callback here: the action button click routes to it, tracking the tap first
     * and then validating and sending.
     */
    @Override
    public void onPause() {
        trackNext();
        verifyPhone();
    }

    protected void trackNext() {
        // The event is logged only when the code matches a known country.
        CountryCodes.CountryInfo countryInfo = CountryCodes.findCountry(countryCode);
        if (countryInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("MobileCountry", countryInfo.countryCode);
            StatTracker.trackEvent("RegisterMobileNext", "Login", null, params);
        }
    }

    private void setupAgreementTip() {
        if (tipText == null) return;

        // The tip string must contain the agreement string, because its position found by indexOf
        // bounds the clickable span.
        String source = getActivity().getString(R.string.register_agree_service_agreement_tip);
        String part = getActivity().getString(R.string.register_service_agreement);
        int start = source.indexOf(part);
        int length = part.length();
        int end = start + length;

        SpannableString spannableString = new SpannableString(source);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // 底部 tip 的颜色
                ds.setColor(getActivity().getResources().getColor(R.color.color_37271e));
            }

            @Override
            public void onClick(View widget) {
                ActivityNavigator.openGlobalWebView(getActivity());
            }
        };
        // Only the agreement part is clickable. INCLUSIVE_EXCLUSIVE extends the span to text
        // inserted at its start but not at its end.
        spannableString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void fillArgs() {
        // A null bundle from the host leaves the input unchanged.
        Bundle bundle = getHost().getStepArgs();
        if (bundle != null) {
            String phone = LoginArgs.getPhoneNumber(bundle);
            phoneInput.setText(phone);
        }
    }

    protected String getFullPhone(boolean addCountryCode) {
        String phone = phoneInput.getPhoneNumber();
        // Plain concatenation with no separator: code "86" and number "123" give "86123".
        return addCountryCode ? countryCode + phone : phone;
    }

    private void verifyPhone() {
        // Validation uses the canonical form of the input against the selected country. A failure
        // shows the error and shakes the input layout; a pass hides the keyboard and sends.
        String phone = phoneInput.getCanonicalPhoneNumber();
        phoneInput.clearFocus();
        if (!PhoneFormatUtils.isValidPhone(countryCode, phone)) {
            errorText.setText(R.string.register_mobile_float_err);
            ViewUtils.startShake(inputLayout, 3, null);
        } else {
            InputMethodUtils.setSoftInputVisible(getActivity(), false);
            sendCode();
        }
    }

    /**
     * Hook for subclasses; here the code is requested at once.
     */
    protected void sendCode() {
        requestCode();
    }

    protected void requestCode() {
        String phone = phoneInput.getCanonicalPhoneNumber();
        showLoading();
        // The current login mode becomes the forget flag of the request, so a change of the host's
        // mode changes what is sent. The reply comes back as an event handled in onEvent.
        Boolean forgetFlag = LoginMode.toForgetFlag(getHost().getLoginType());
        getEntranceFragment().getSession().getAccountService().requestVerify(phone, forgetFlag, true);
    }

    private void updateCountryCode() {
        // 如果是 +86 则需要用另一个 watcher 来实现中间有空格的手机格式
        boolean isChina = TextUtils.equals(countryCode, "86");
        ViewUtils.bindPhoneInput(phoneInput, isChina, phoneWatcher);
        if (isChina) {
            // 中国号码不需要这边的监听
            phoneInput.removeTextChangedListener(this);
        } else {
            // Removing before adding keeps this class registered at most once, however often the
            // country changes.
            phoneInput.removeTextChangedListener(this);
            phoneInput.addTextChangedListener(this);
        }
    }

    private void clearError() {
        errorText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        clearError();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshNextButton();
    }

    private void refreshNextButton() {
        Editable editable = phoneInput.getText();
        boolean enable;

        boolean china = TextUtils.equals(countryCode, "86");
        if (china) {
            // For "86" the text includes the spaces the formatting watcher inserts, and length
            // counts them, so 13 displayed characters are required.
            enable = editable.length() >= 13;
        } else {
            /**
             * 其他国家不对格式进行验证，直接判断是否为空即可。
             */
            enable = editable.length() > 0;
        }
        actionButton.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        if (actionButton == v) {
            onPause();
        } else if (countryLayout == v) {
            ActivityNavigator.startCountryPickerForResult(getEntranceFragment(), REQ_PHONE_REGION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the current country.
        if (requestCode == REQ_PHONE_REGION && resultCode == Activity.RESULT_OK) {
            applyCountry(data.getBundleExtra("COUNTRY_INFO"));
        }
    }

    private void applyCountry(Bundle args) {
        String name;
        // Null args, as on first show, select the default country code and name.
        if (args == null) {
            countryCode = CountryCodes.DEFAULT_CODE;
            name = CountryCodes.DEFAULT_NAME;
        } else {
            name = LoginArgs.getCountryName(args);
            countryCode = LoginArgs.getCountryCode(args);
        }
        updateCountryCode();
        // The code is given to the input after the watchers have been rebound for it.
        phoneInput.setCountryCode(countryCode);
        countryName.setText(name);
    }

    @Override
    public void onEvent(YXFEvent event) {
        switch (event.getCode()) {
            // Only this code is handled, as a send-code result; every other event is ignored here.
            case -2147483644:
                onSendCodeResult((VerifyCodeEvent) event);
                break;
        }
    }

    private void onSendCodeResult(VerifyCodeEvent event) {
        hideLoading();
        // Checks run in order: a missing user in the forget-password flow, then an existing user,
        // the two limits, and finally a generic failure toast. Loading is hidden in every case,
        // and without a cause the host moves to the step after this one.
        if (event.hasCause()) {
            if (getHost().getLoginType() == LoginMode.FORGET_PASSWORD &&
                    EventHelper.isUserNotFount(event)) { // 找回密码
                showNotRegisteredDialog();
            } else if (EventHelper.isUserExist(event)) {
                showExistingDialog();
            } else if (EventHelper.isTooFrequency(event)) {
                ToastUtils.showToast(getActivity(), R.string.auth_too_frequency);
            } else if (EventHelper.isAuthLimit(event)) {
                ToastUtils.showToast(getActivity(), R.string.auth_limit);
            } else {
                ToastUtils.showToast(getActivity(), R.string.send_verify_code_failed);
            }
        } else {
            getHost().goNext(getStep(), buildArgs());
        }
    }

    /**
     * Carries the phone number, the country code and the shown country name to the next step;
     * ThirdAuthPhoneStep adds to this bundle.
     */
    protected Bundle buildArgs() {
        Bundle bundle = LoginArgs.buildWithPhoneNumber(phoneInput.getPhoneNumber());
        bundle = LoginArgs.setCountry(bundle, countryCode, countryName.getText().toString());
        return bundle;
    }

    /**
     * 用户不存在弹窗提示(用于忘记密码)
     */
    private void showNotRegisteredDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(getActivity());
        builder.setMessage(R.string.user_not_register_and_register_now);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the host's mode changes. Its step list stays as built for the earlier mode,
                // while the resent request takes its forget flag from REGISTER.
                getHost().setLoginType(LoginMode.REGISTER);
                verifyPhone();
            }
        });
        builder.create().show();
    }

    /**
     * 用户已存在提示对话框
     */
    private void showExistingDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(getActivity());
        builder.setMessage(R.string.register_user_exist);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatTracker.trackEvent("RegisterMobileOccupied", "Login");
                // The login screen gets the number without the country prefix, with the country
                // passed separately.
                Bundle bundle = LoginArgs.buildWithPhoneNumber(getFullPhone(false));
                bundle = LoginArgs.setCountry(bundle, countryCode, countryName.getText().toString());
                getEntranceFragment().getEntranceListener().showLogin(bundle);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

}
