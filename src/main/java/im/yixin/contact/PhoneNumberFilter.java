/*
 * Drops a contact unless, after PhoneFormatUtils.toPureNumber, at least one of its numbers is
 * exactly 11 characters long. A kept contact's phone list is replaced by those 11-character
 * numbers, with duplicates removed and first-seen order kept.
 */
package im.yixin.contact;

import android.text.TextUtils;

import im.yixin.util.phone.PhoneFormatUtils;
import im.yixin.contact.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 电话表过滤器，过滤规则：
 * <ul>
 * <li>电话表无数据直接过滤（过滤）</li>
 * <li>电话表无11位有效号码直接过滤（过滤）</li>
 * <li>电话表含11位有效号码（不过滤）</li>
 * </ul>
 * 不过滤时，修正电话为只含去重后的11位号码
 */
public class PhoneNumberFilter implements ContactFilter {

    @Override
    public boolean matches(ContactInfo contact) {
        if (contact == null) {
            return false;
        }

        List<String> phones = contact.getPhones();
        if (phones == null || phones.size() == 0) {
            // A contact with a null or empty phone list is dropped outright.
            return true;    //没有电话则过滤
        }

        List<String> keeps = null;
        for (String phone : phones) {
            phone = PhoneFormatUtils.toPureNumber(phone);
            if (!TextUtils.isEmpty(phone)) {
                // Any other length is discarded; for example, if two entries reduce to the same
                // 11-character string and a third reduces to 7 characters, keeps holds one number.
                if (phone.length() == 11) {     //必须是11位号码
                    if (keeps == null) {
                        keeps = new ArrayList<String>();
                    }
                    if (!keeps.contains(phone)) {
                        keeps.add(phone);
                    }
                }
            }
        }

        // keeps is null when no number qualified, so the contact is dropped.
        if (keeps == null || keeps.size() == 0) {
            return true;    //电话都无效则过滤
        }

        /*
         * 不过滤，但修正电话，只保留11位号码
         */
        contact.setPhones(keeps);
        return false;
    }

}
