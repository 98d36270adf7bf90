/*
 * Loads the device contacts off the main thread and builds a sectioned list. Each contact's
 * display name picks an index letter, with '#' when there is none, and each phone number becomes
 * its own item. Groups come out A to Z, then '#', each as a label followed by its contacts sorted
 * by name. On the main thread the callback first gets that list, then a map from each letter to
 * its label's position. Both are derived from lettersMap, which is filled in the background and
 * read again afterwards.
 */
package im.yixin.family.ui.local;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import im.yixin.contact.ContactLoader;
import im.yixin.contact.model.ContactInfo;
import im.yixin.family.ui.local.model.ContactItem;
import im.yixin.family.ui.local.model.LabelItem;
import im.yixin.family.ui.local.model.ListItem;
import im.yixin.util.NameIndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadContactsTask extends AsyncTask<Void, Void, List<ListItem>> {
    public Context context;
    public ContactLoadCallback<ListItem> callback;
    /**
     * Maps an index letter to its contacts. Filled by loadContacts and read by both addLetterGroup
     * and publishResult, so positions and list contents stay consistent.
     */
    public Map<String, List<ContactItem>> lettersMap = new HashMap<>();

    public LoadContactsTask(Context context, ContactLoadCallback<ListItem> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before doInBackground, letting the consumer add rows ahead of
        // the results.
        callback.onPreLoad();
    }

    @Override
    protected List<ListItem> doInBackground(Void... params) {
        return loadContacts(params);
    }

    protected List<ListItem> loadContacts(Void... params) {
        ContactLoader loader = new ContactLoader(context);
        List<ContactInfo> contacts = loader.queryAll();

        // A null or empty query result gives an empty list; lettersMap then stays empty, so every
        // index is -1.
        if (contacts == null || contacts.size() == 0) {
            return new ArrayList<>();
        }

        for (ContactInfo contact : contacts) {
            String name = contact.getDisplayName();
            String letter = NameIndexUtil.getIndexLetter(name);
            // Names that yield no index letter are grouped under '#'.
            if (TextUtils.isEmpty(letter)) {
                letter = "#";
            }

            // The group is created even when this contact has no phones, so its letter can end up
            // with a label and no contact rows.
            List<ContactItem> list = lettersMap.get(letter);
            if (list == null) {
                list = new ArrayList<>();
                lettersMap.put(letter, list);
            }

            // 每个号码生成一条联系人
            List<String> phones = contact.getPhones();
            // A contact with three numbers becomes three items, each built from contact.copy()
            // with a different primary phone.
            for (String phone : phones) {
                ContactInfo info = contact.copy();
                info.setPrimaryPhone(phone);
                list.add(new ContactItem(info));
            }
        }

        List<ListItem> items = new ArrayList<>();
        // Groups are emitted only for 'A' to 'Z' and '#', so a map key outside these never reaches
        // the list.
        for (int i = 0; i < 26; i++) {
            String letter = Character.toString((char) (i + (int) 'A'));
            addLetterGroup(letter, items);
        }

        addLetterGroup("#", items);

        return items;
    }

    private void addLetterGroup(String letter, List<ListItem> list) {
        List<ContactItem> item = lettersMap.get(letter);
        if (item != null) {
            // letter
            list.add(new LabelItem(letter));

            // Sorts the group in place by display name using NameIndexUtil.compare. Because
            // lettersMap holds the sorted list, its sizes and order match what is added below.
            Collections.sort(item, new Comparator<ContactItem>() {
                @Override
                public int compare(ContactItem aLeft, ContactItem aRight) {
                    return compareContacts(aLeft, aRight);
                }

                public int compareContacts(ContactItem contactLeft, ContactItem contactRight) {
                    String accountIdLeft = contactLeft.contact.getDisplayName();
                    String accountIdRight = contactRight.contact.getDisplayName();
                    return NameIndexUtil.compare(accountIdLeft, accountIdRight);
                }
            });

            // contacts
            list.addAll(item);
        }
    }

    @Override
    protected void onPostExecute(List<ListItem> result) {
        publishResult(result);
    }

    /**
     * Delivers the list first and the indexes second, on the main thread.
     */
    protected void publishResult(List<ListItem> list) {
        super.onPostExecute(list);
        callback.onContactsLoaded(list);

        // generate the index
        Map<String, Integer> indexes = new HashMap<>(27);
        // Each position counts the label plus the contacts of every earlier group, starting from 1
        // to leave room for the search row the activity puts first. Example: A has 2 contacts and
        // C has 3. Then A maps to 1, B to -1, C to 1 + 3 = 4, and '#', if present, to 4 + 4 = 8.
        int index = 1;
        for (char i = 0; i < 26; i++) {
            String letter = Character.toString((char) (i + (int) 'A'));
            List<ContactItem> item = lettersMap.get(letter);
            if (item != null) {
                indexes.put(letter, index);
                index += 1 + item.size();
            } else {
                indexes.put(letter, -1);
            }
        }

        // # 相关
        List<ContactItem> item = lettersMap.get("#");
        // If '#' is empty it gets -1; otherwise it takes the position reached after all the letter
        // groups.
        int jIndex = item == null ? -1 : index;
        indexes.put("#", jIndex);

        // 回调索引
        callback.onIndexesLoaded(indexes);
    }
}
