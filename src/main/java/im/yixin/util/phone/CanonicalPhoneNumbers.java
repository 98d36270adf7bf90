package im.yixin.util.phone;

import android.text.TextUtils;

import im.yixin.util.country.CountryCodes;

/**
 * Builds the canonical form of a phone number, the form the server keeps as the account's mobile.
 * {@link PhoneFormatUtils#getCountryCode(String)} and {@link PhoneFormatUtils#getPhoneNumber(String)}
 * split it again.
 */
public class CanonicalPhoneNumbers {

    /**
     * The bare number for the default country (or no country code), otherwise "+", the country
     * code, a space and the number: ("86", "13800138000") gives "13800138000", ("852", "61234567")
     * gives "+852 61234567".
     */
    public static String format(String countryCode, String phoneNumber) {
        if (TextUtils.isEmpty(countryCode) || CountryCodes.DEFAULT_CODE.equals(countryCode)) {
            return phoneNumber;
        }
        return "+" + countryCode + " " + phoneNumber;
    }
}
