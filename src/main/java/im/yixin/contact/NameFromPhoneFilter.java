/*
 * Never drops a contact; it only fills an empty display name with the contact's first phone
 * number, leaving the contact nameless when it has no phones.
 */
package im.yixin.contact;

import android.text.TextUtils;

import im.yixin.contact.model.ContactInfo;

import java.util.List;

/**
 * 从不全的电话机联系人中显示名称
 */
public class NameFromPhoneFilter implements ContactFilter {

    @Override
    public boolean matches(ContactInfo contact) {

        // getDisplayName turns null into "", so this check treats a null name and an empty name
        // alike.
        if (contact == null || !TextUtils.isEmpty(contact.getDisplayName())) {
            return false;
        }

        List<String> phones = contact.getPhones();
        if (phones != null && phones.size() != 0) {
            //没有名称时用第一个电话作为名称
            contact.setDisplayName(phones.get(0));
        }

        return false;
    }
}
