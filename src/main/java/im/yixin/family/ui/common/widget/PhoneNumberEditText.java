package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import im.yixin.util.country.CountryCodes;
import im.yixin.util.phone.CanonicalPhoneNumbers;
import im.yixin.util.phone.PhoneFormatUtils;

/**
 * Phone number field. The text may hold the spaces PhoneNumberWatcher puts between digit groups;
 * the getters return the number without them.
 */
public class PhoneNumberEditText extends AppCompatEditText {

    private String countryCode = CountryCodes.DEFAULT_CODE;

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The number as typed, without separators and without the country code.
     */
    public String getPhoneNumber() {
        return PhoneFormatUtils.removeSeparators(getText().toString());
    }

    /**
     * The number in the canonical form the server keeps, with the country code set last.
     */
    public String getCanonicalPhoneNumber() {
        return CanonicalPhoneNumbers.format(countryCode, getPhoneNumber());
    }
}
