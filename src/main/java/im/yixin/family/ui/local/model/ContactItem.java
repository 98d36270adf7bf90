/*
 * List model wrapping one ContactInfo; its view type 2 selects the contact row and ContactHolder.
 */
package im.yixin.family.ui.local.model;

import im.yixin.contact.model.ContactInfo;

public class ContactItem extends ListItem {
    public ContactInfo contact;

    public ContactItem(ContactInfo contact) {
        this.contact = contact;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
