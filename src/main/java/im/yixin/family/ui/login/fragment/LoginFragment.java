/*
 * Phone-and-password login step. On view creation it binds widgets, then takes the country and
 * phone number from the step arguments, or from the last authenticated values in SettingsHolder
 * when there are none. Every edit clears the error, and submit stays enabled only while both
 * fields are non-empty. Submitting validates the number for the current country code, shows a
 * progress dialog and calls the account service's auth. Results arrive through onEvent: failures
 * show an error, and success saves the credentials' country and mobile before routing via
 * LoginResultHandler, immediately or on a later UserInfoEvent.
 */
package im.yixin.family.ui.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;
import im.yixin.util.country.CountryCodes;
import im.yixin.util.phone.PhoneFormatUtils;
import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.EventHelper;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.MobileCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.proto.service.event.UserInfoEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.common.helper.PhoneNumberWatcher;
import im.yixin.family.ui.common.widget.PhoneNumberEditText;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.helper.InputMethodUtils;
import im.yixin.family.ui.login.helper.LoginArgs;
import im.yixin.family.ui.login.helper.LoginResultHandler;
import im.yixin.family.ui.login.helper.ViewUtils;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends EntranceBaseFragment
        implements TextWatcher, View.OnClickListener, BackHandler {
    private PhoneNumberEditText phoneInput;
    private EditText passwordInput;
    private TextView errorText;
    private TextView actionButton;

    private View countryLayout;
    private TextView countryNameText;
    private View loginForm;

    private TextView accountAreaTip;
    private PhoneNumberWatcher phoneFormatter;

    /**
     * 国家号码, 默认使用中国
     */
    private String countryCode = CountryCodes.DEFAULT_CODE;
    /**
     * 是否是海外手机号
     */
    private Boolean overseas = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews(v);
        initFromArguments();
    }

    @Override
    public void onHiddenChanged(boolean shown) {
        super.onHiddenChanged(shown);
        // The framework passes true when the fragment becomes hidden, so this runs when it is
        // shown again and refocuses the first empty field.
        if (!shown) {
            focusFirstEmptyField();
        }
    }

    private void bindViews(View v) {
        loginForm = v.findViewById(R.id.login_form);
        phoneInput = (PhoneNumberEditText) v.findViewById(R.id.phone_number_edittext);
        countryLayout = v.findViewById(R.id.country_layout);
        countryNameText = (TextView) v.findViewById(R.id.country_name);
        passwordInput = (EditText) v.findViewById(R.id.password);
        errorText = (TextView) v.findViewById(R.id.error);
        actionButton = (TextView) v.findViewById(R.id.action_button);

        accountAreaTip = (TextView) v.findViewById(R.id.account_area_tip);

        phoneFormatter = new PhoneNumberWatcher(phoneInput);

        phoneInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        View forgetPassword = v.findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);

        actionButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        accountAreaTip.setOnClickListener(this);
    }

    private void initFromArguments() {
        Bundle params = getStepArgs();
        // Country is applied first so that the formatter, length filter and country code are on
        // phoneInput before restorePhoneNumber sets its text.
        applyCountry(params);
        restorePhoneNumber(params);
    }

    private void restorePhoneNumber(Bundle params) {
        // With step arguments the number comes from them, which can be null if the key is absent;
        // without them the last authenticated mobile is prefilled. Setting the text also fires
        // afterTextChanged, which disables submit while the password is empty.
        String phoneNumber = params != null ? LoginArgs.getPhoneNumber(params) : SettingsHolder.getInstance().getLastAuthedMobile();
        phoneInput.setText(phoneNumber);
        focusFirstEmptyField();
    }

    /**
     * Focuses the phone field if it is empty, else the password field if that is empty; when both
     * are filled, focus and keyboard are left as they are.
     */
    private void focusFirstEmptyField() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            InputMethodUtils.focusAndShowKeyboard(getActivity(), phoneInput);
        } else if (TextUtils.isEmpty(passwordInput.getText())) {
            InputMethodUtils.focusAndShowKeyboard(getActivity(), passwordInput);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the country picker started in pickOrClearCountry.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            applyCountry(data.getBundleExtra("COUNTRY_INFO"));
        }
    }

    @Override
    public void onClick(View v) {
        if (actionButton == v) {
            submitLogin();
        } else if (v.getId() == R.id.forget_password) {
            onForgotPassword();
        } else if (accountAreaTip == v || countryLayout == v) {
            // A country-layout click always opens the picker; an account-area-tip click may
            // instead switch back to the domestic mode (see pickOrClearCountry).
            pickOrClearCountry(countryLayout == v);
        }

    }

    /**
     * Opens the picker (request code 0) when called from the country layout, or when the number is
     * not currently overseas. A tip tap while overseas clears countryCode instead;
     * applyCountry(null) then skips the saved settings because overseas is already set, falls back
     * to DEFAULT_CODE and sets overseas to false.
     */
    private void pickOrClearCountry(boolean fromCountryLayout) {
        if (fromCountryLayout || overseas == null || !overseas) {
            ActivityNavigator.startCountryPickerForResult(this, 0);
        } else {
            countryCode = null;
            applyCountry(null);
        }

    }

    private void submitLogin() {
        CountryCodes.CountryInfo countryInfo = CountryCodes.findByCode(countryCode);
        // The stat event is recorded only when the current code matches a known country.
        if (countryInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("MobileCountry", countryInfo.name);
            StatTracker.trackEvent("LoginMobile", "Login", null, map);
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getContext(), R.string.network_is_not_available);
        } else {
            clearError();
            /* standard phone */
            String phoneNumber = phoneInput.getCanonicalPhoneNumber();
            String password = passwordInput.getText().toString();
            // An invalid number shakes the form three times and shows an error without calling the
            // service. The password is not checked here because submit is only enabled while it is
            // non-empty.
            if (!PhoneFormatUtils.isValidPhone(countryCode, phoneNumber)) {
                ViewUtils.startShake(loginForm, 3, null);
                showError(R.string.register_mobile_float_err);
                return;
            }

            // The progress dialog stays up until onAuthEvent or onUserInfoEvent dismisses it.
            InputMethodUtils.setSoftInputVisible(getActivity(), false);
            DialogMaker.showMessageRes(getContext(), R.string.logining);
            MobileCredentials credential = new MobileCredentials(phoneNumber, password);
            getSession().getAccountService().auth(credential);
        }
    }

    private boolean isFormValid() {
        return phoneInput.getText().length() != 0 && passwordInput.getText().length() != 0;
    }

    private void onForgotPassword() {
        StatTracker.trackEvent("LoginForgetPassword", "Login");
        String phoneNumber = phoneInput.getPhoneNumber();
        // The number is passed on only if it is valid for the current country; otherwise the
        // verification step gets an empty string. The same Bundle is then marked FORGET_PASSWORD.
        String realPhone = PhoneFormatUtils.isValidPhoneNumber(countryCode, phoneNumber) ? phoneNumber : "";
        Bundle params = LoginArgs.buildWithPhoneNumber(realPhone);
        LoginArgs.setRegisterType(params, LoginMode.FORGET_PASSWORD);
        getEntranceListener().showVerify(params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to either field hides a previously shown error.
        clearError();
    }

    @Override
    public void afterTextChanged(Editable s) {
        setSubmitEnabled(isFormValid());
    }

    private void setSubmitEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }

    /**
     * A Bundle (picker result or step arguments) supplies code and name directly. With null, the
     * saved last authenticated country is loaded only on the first call, while overseas is still
     * null; later calls keep the current countryCode. An empty code falls back to DEFAULT_CODE
     * with the default name and overseas false. Any code other than "86" counts as overseas; e.g.
     * code "1" shows the country layout, adds right padding, removes the formatter and allows 30
     * characters.
     */
    private void applyCountry(Bundle params) {
        String name = "";
        if (params == null) {
            if (this.overseas == null) {
                countryCode = SettingsHolder.getInstance().getLastAuthedCountry();
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = CountryCodes.DEFAULT_CODE;
                name = getString(R.string.login_country_default);
                this.overseas = false;
            } else {
                CountryCodes.CountryInfo country = CountryCodes.findByCode(countryCode);
                if (country != null) {
                    name = country.name;
                }

                this.overseas = !TextUtils.equals(countryCode, "86");
            }
        } else {
            countryCode = LoginArgs.getCountryCode(params);
            name = LoginArgs.getCountryName(params);
            this.overseas = !TextUtils.equals(countryCode, "86");
        }

        countryNameText.setText(name);
        if (this.overseas == null) {
            countryLayout.setVisibility(View.GONE);
            ViewUtils.resetPadding(phoneInput);
        } else {
            countryLayout.setVisibility(View.VISIBLE);
            ViewUtils.applyCountryPadding(phoneInput);
        }

        // Domestic formatting (the watcher plus a 13-character limit) applies whenever the number
        // is not overseas.
        boolean isChina = this.overseas == null || !this.overseas;
        ViewUtils.bindPhoneInput(phoneInput, isChina, phoneFormatter);
        phoneInput.setCountryCode(countryCode);
        // The tip names the opposite mode: overseas users see the default-country label, others
        // the overseas-account label, and tapping it switches via pickOrClearCountry.
        int resId = this.overseas != null && this.overseas ? R.string.login_country_default : R.string.login_overseas_account;
        accountAreaTip.setText(resId);
    }

    /**
     * Event handler
     */
    @Override
    public void onEvent(YXFEvent event) {
        // Dispatches on the event code; the two handled codes are cast to AuthEvent and
        // UserInfoEvent, and every other code is ignored.
        switch (event.getCode()) {
            case -2147483646:
                onAuthEvent((AuthEvent) event);
                break;
            case -2147352573:
                onUserInfoEvent((UserInfoEvent) event);
                break;
            default:
                break;
        }
    }

    private void onUserInfoEvent(UserInfoEvent event) {
        // Only the visible fragment reacts, so a user-info event arriving while another step is
        // shown neither dismisses the dialog nor navigates.
        if (isVisible()) {
            DialogMaker.dismiss();
            Common.UserInfo userInfo = event.getUserInfo();
            LoginResultHandler.handleLoginResult(getActivity(), userInfo);
        }
    }

    private void onAuthEvent(AuthEvent event) {
        // Extended-login auth events are ignored here entirely.
        if (!event.isExtendedLogin()) {
            if (event.isLoginSuccessful()) {
                // On success the country and the entered number are saved for the next prefill. If
                // no user info is available yet, the dialog stays up and navigation waits for the
                // UserInfoEvent.
                Common.UserInfo userInfo = getSession().getUserService().getMyUserInfo(true);
                SettingsHolder.getInstance().setLastAuthedCountryAndMobile(countryCode, phoneInput.getPhoneNumber());

                if (userInfo != null) {
                    DialogMaker.dismiss();
                    LoginResultHandler.handleLoginResult(getActivity(), userInfo);
                }
            } else {
                DialogMaker.dismiss();
                // Unauthenticated or unknown-user failures shake the form and show the
                // wrong-credentials message. Rate limiting shows its own message, and anything
                // else shows a generic failure.
                if (EventHelper.isUauthenticated(event) || EventHelper.isUserNotFount(event)) {
                    ViewUtils.startShake(loginForm, 3, null);
                    showError(R.string.login_account_or_password_wrong);
                } else if (EventHelper.isTooFrequency(event)) {
                    showError(R.string.auth_too_frequency);
                } else {
                    showError(R.string.login_failed);
                }
            }
        }
    }

    private void showError(int resId) {
        errorText.setText(resId);
        errorText.setVisibility(View.VISIBLE);
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean handleBackPress() {
        InputMethodUtils.setSoftInputVisible(getActivity(), false);
        return false;
    }
}
