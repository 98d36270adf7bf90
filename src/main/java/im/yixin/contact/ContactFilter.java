/*
 * Returns true to drop a contact; implementations may also rewrite the contact they check.
 */
package im.yixin.contact;

import im.yixin.contact.model.ContactInfo;

/**
 * 联系人过滤器
 * <p/>
 * 返回true表示过滤掉该联系人
 */
public interface ContactFilter {

    boolean matches(ContactInfo contact);
}
