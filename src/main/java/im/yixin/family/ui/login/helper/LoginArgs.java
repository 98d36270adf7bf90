/*
 * Reads and writes login-step arguments in a Bundle under fixed string keys. Each setter creates a
 * Bundle when given null and returns it, so results can be passed into the next setter to fill one
 * Bundle; LoginFragment does this with buildWithPhoneNumber and setRegisterType. For a null
 * Bundle, string getters return an empty string and the others return null.
 */
package im.yixin.family.ui.login.helper;

import android.os.Bundle;

import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.third.auth.AuthResult;

public class LoginArgs {
    public static Bundle setRegisterType(Bundle params, LoginMode mode) {
        if (params == null) {
            params = new Bundle();
        }

        params.putSerializable("REGISTER_TYPE", mode);
        return params;
    }

    public static LoginMode getRegisterType(Bundle params) {
        return params == null ? null : (LoginMode) params.getSerializable("REGISTER_TYPE");
    }

    public static Bundle setCountry(Bundle params, String code, String name) {
        if (params == null) {
            params = new Bundle();
        }

        params.putString("COUNTRY_CODE", code);
        params.putString("COUNTRY_NAME", name);
        return params;
    }

    public static String getCountryCode(Bundle params) {
        // For a non-null Bundle without the key, Bundle.getString returns null, not an empty
        // string.
        return params == null ? "" : params.getString("COUNTRY_CODE");
    }

    public static String getCountryName(Bundle params) {
        return params == null ? "" : params.getString("COUNTRY_NAME");
    }

    public static Bundle setPhoneNumber(Bundle params, String phoneNumber) {
        if (params == null) {
            params = new Bundle();
        }

        params.putString("PHONE_NUMBER", phoneNumber);
        return params;
    }

    public static Bundle buildWithPhoneNumber(String phoneNumber) {
        return setPhoneNumber(null, phoneNumber);
    }

    public static String getPhoneNumber(Bundle params) {
        return params == null ? "" : params.getString("PHONE_NUMBER");
    }

    public static AuthResult getAuthResult(Bundle params) {
        // Uses the untyped get and casts, so a value of another type stored under AUTH_RESULT
        // throws ClassCastException.
        return params == null ? null : (AuthResult) params.get("AUTH_RESULT");
    }

}
