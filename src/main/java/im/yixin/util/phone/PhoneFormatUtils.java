package im.yixin.util.phone;

import android.text.TextUtils;

import im.yixin.util.country.CountryCodes;

/**
 * Checks, formats and splits phone numbers. A canonical number is what
 * {@link CanonicalPhoneNumbers#format(String, String)} makes: the bare number for the default
 * country, otherwise "+", the country code, a space and the number.
 */
public class PhoneFormatUtils {

    /**
     * Whether a bare number, without country code, is valid for the country code: 11 digits
     * starting with 1 for "86", otherwise 4 to 14 digits.
     */
    public static boolean isValidPhoneNumber(String countryCode, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        if (TextUtils.equals(countryCode, "86")) {
            return phoneNumber.matches("1\\d{10}");
        }
        return phoneNumber.matches("\\d{4,14}");
    }

    /**
     * Same as {@link #isValidPhoneNumber(String, String)} for a canonical number.
     */
    public static boolean isValidPhone(String countryCode, String canonicalPhone) {
        return isValidPhoneNumber(countryCode, getPhoneNumber(canonicalPhone));
    }

    /**
     * Whether the number is a mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidMobile(String phone) {
        return isValidPhoneNumber("86", phone);
    }

    /**
     * Strips everything but digits, and then a leading 0086 or 86 from a number longer than 11
     * digits, e.g. "+86 138-0013-8000" gives "13800138000".
     */
    public static String toPureNumber(String phone) {
        String digits = phone.replaceAll("\\D", "");
        if (digits.length() > 11) {
            if (digits.startsWith("0086")) {
                digits = digits.substring(4);
            } else if (digits.startsWith("86")) {
                digits = digits.substring(2);
            }
        }
        return digits;
    }

    /**
     * The number part of a canonical number: "+852 61234567" gives "61234567", and a number
     * of the default country is returned as it is.
     */
    public static String getPhoneNumber(String canonicalPhone) {
        int space = countryCodeEnd(canonicalPhone);
        return space < 0 ? canonicalPhone : canonicalPhone.substring(space + 1);
    }

    /**
     * The country code of a canonical number: "+852 61234567" gives "852", and a number without
     * of the default country gives {@link CountryCodes#DEFAULT_CODE}.
     */
    public static String getCountryCode(String canonicalPhone) {
        int space = countryCodeEnd(canonicalPhone);
        return space < 0 ? CountryCodes.DEFAULT_CODE : canonicalPhone.substring(1, space);
    }

    /**
     * Index of the space after "+" and the country code, or -1 when the number has none.
     */
    private static int countryCodeEnd(String canonicalPhone) {
        return canonicalPhone.startsWith("+") ? canonicalPhone.indexOf(' ') : -1;
    }

    /**
     * Drops the spaces and dashes that separate digit groups.
     */
    public static String removeSeparators(String phone) {
        return phone.replaceAll("[\\s-]", "");
    }

    /**
     * Groups the characters 3-4-4 and puts the rest in a last group, each separated by a space:
     * "13800138000" gives "138 0013 8000", "1380" gives "138 0".
     */
    public static String format(String phone) {
        StringBuilder sb = new StringBuilder(phone.length() + 3);
        for (int i = 0; i < phone.length(); i++) {
            if (i == 3 || i == 7 || i == 11) {
                sb.append(' ');
            }
            sb.append(phone.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Whether the text already is in the form {@link #format(String)} gives.
     */
    public static boolean isFormatted(String phone) {
        return phone.equals(format(removeSeparators(phone)));
    }
}
