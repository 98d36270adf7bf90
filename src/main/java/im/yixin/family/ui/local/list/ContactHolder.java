/*
 * Row view holder for a contact in the local list. It finds a name view and a phone view, then
 * fills them from a ContactItem's contact display name and primary phone.
 */
package im.yixin.family.ui.local.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.local.model.ContactItem;
import im.yixin.family.ui.local.model.ListItem;

public class ContactHolder extends ItemViewHolder<ListItem> {

    public ContactHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    public TextView nameView;

    public TextView phoneView;

    @Override
    public void initView() {
        nameView = (TextView) itemView.findViewById(R.id.display_contact_name);
        phoneView = (TextView) itemView.findViewById(R.id.display_contact_phone);
    }

    @Override
    public void bindData(ListItem listItem) {
        // Any other ListItem subtype is ignored, and both views keep whatever text they last
        // showed.
        if (listItem instanceof ContactItem) {
            ContactItem item = (ContactItem) listItem;
            nameView.setText(item.contact.getDisplayName());
            phoneView.setText(item.contact.getPrimaryPhone());
        }
    }

}
