/*
 * Loads address-book contacts from the Contacts provider and passes them, already filtered, to a
 * listener. Each Contacts row becomes a ContactInfo. When the row has a photo, an extra Data query
 * fetches its version; when it has a phone number, an extra Phone query fetches its numbers. Every
 * contact goes through FilteringListener, which drops any contact that a filter matches and
 * forwards the rest in batches. onComplete is sent from a finally block, so the listener hears it
 * even when the query fails. The shared static filters list runs PhoneNumberFilter before
 * NameFromPhoneFilter, so a nameless contact is named after its first cleaned 11-digit number.
 */
package im.yixin.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import im.yixin.contact.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人查询
 */
public class ContactLoader {

    private Context context;

    public ContactLoader(Context context) {
        // The application context is kept; a null context is stored as null, and the first query
        // then fails inside its try block and ends as a logged ContactException.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * 查询所有联系人信息
     */
    public List<ContactInfo> queryAll() {
        // The collector's list stays null until a contact gets through the filters, so queryAll
        // returns null, not an empty list, when nothing survives.
        CollectingListener collector = new CollectingListener();
        query(null, collector);
        return collector.contacts;
    }

    public void query(String rowId, ContactListener listener) {
        // Uses the shared default filters; a null rowId loads every contact.
        query(rowId, listener, filters);
    }

    /**
     * 查询联系人信息
     */
    public void query(String rowId, ContactListener listener, List<ContactFilter> filterers) {
        FilteringListener threadsafe = new FilteringListener(listener, filterers);
        try {
            // A ContactException is printed and swallowed here, so callers see only fewer contacts
            // or none; the finally block still delivers leftovers and onComplete.
            queryContacts(rowId, threadsafe);

        } catch (ContactException e) {
            e.printStackTrace();
            return;

        } finally {
            threadsafe.onComplete();
        }
    }

    /**
     * 通讯录基本信息表，包含姓名、头像等
     */
    private void queryContacts(String contactRowId, ContactListener listener) throws ContactException {

        final String[] projection = {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER,
                Contacts.PHOTO_ID,
                Contacts.LOOKUP_KEY,
        };

        final Cursor rows;
        try {
            // With a null rowId there is no selection and all contacts load; otherwise only the
            // row whose _ID equals rowId loads. Results are sorted by display name using the
            // locale's collation.
            rows  = context.getContentResolver().query(
                    Contacts.CONTENT_URI,
                    projection,
                    (contactRowId == null ? null : Contacts._ID + " =? "),
                    (contactRowId == null ? null : new String[]{contactRowId}),
                    Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
            );

        } catch (Throwable e) {
            e.printStackTrace();
            throw new ContactException(ContactException.Operation.query, Contacts.CONTENT_URI, e);
        }

        // A null cursor means the provider failed, so it is reported as an error rather than
        // treated as zero contacts.
        if (rows == null) { // 可以和0条的区分
            throw new ContactException(ContactException.Operation.query, Contacts.CONTENT_URI, null);
        }

        try {
            Map<String, Integer> columnIndexes = columnIndexes(rows);
            while (rows.moveToNext()) {

                // readContact may throw a ContactException from its nested queries; the finally
                // block still closes the cursor before the exception reaches query.
                ContactInfo contact = readContact(rows, columnIndexes);

                if (listener != null) {
                    listener.onContact(contact);
                }
            }
        } finally {
            rows.close();
        }

    }

    /**
     * 联系人电话号码
     */
    private List<String> queryPhoneNumbers(String contactRowId) throws ContactException{

        final String[] projection = { Phone.NUMBER };

        final Cursor rows;
        try {
            // Called only with the rowId of the current contact, so the selection narrows the
            // Phone table to that contact's numbers.
            rows = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    (contactRowId == null ? null : Phone.CONTACT_ID + " =? "),
                    (contactRowId == null ? null : new String[]{contactRowId}),
                    null
            );

        } catch (Throwable e){
            e.printStackTrace();
            throw new ContactException(ContactException.Operation.query, Phone.CONTENT_URI, e);
        }

        // Stays null when the cursor is null or every number is null, so callers must check for
        // null rather than for an empty list.
        List<String> contactPhones = null;
        if (rows != null) {
            Map<String, Integer> columnIndexes = columnIndexes(rows);

            while (rows.moveToNext()) {

                String phone = readPhoneNumber(rows, columnIndexes);
                if (phone != null) {
                    if (contactPhones == null) {
                        contactPhones = new ArrayList<String>();
                    }
                    contactPhones.add(phone);
                }
            }
            rows.close();
        }
        return contactPhones;
    }

    /**
     * 读取通讯录基本信息表数据，到{@link ContactInfo}中
     */
    private ContactInfo readContact(Cursor rows, Map<String, Integer> columnIndexes) throws ContactException {

        String rowId       = rows.getString(columnIndexes.get(Contacts._ID));
        String lookup      = rows.getString(columnIndexes.get(Contacts.LOOKUP_KEY));
        String displayName = rows.getString(columnIndexes.get(Contacts.DISPLAY_NAME));

        String photoId      = rows.getString(columnIndexes.get(Contacts.PHOTO_ID));
        int hasPhoneNumber = rows.getInt(columnIndexes.get(Contacts.HAS_PHONE_NUMBER));

        ContactInfo contact = new ContactInfo();
        contact.setRowId(rowId);
        contact.setLookupKey(lookup);
        contact.setDisplayName(displayName);

        // A photo is recorded only when its Data row yields a version, so photoId and photoVersion
        // are set together or not at all.
        if (photoId != null) {
            //读取联系人头像
            String version = queryDataVersion(photoId);
            if (version != null) {
                contact.setPhoto(photoId, version);
            }

        }

        // Each contact with a phone number costs one extra query, and each contact with a photo
        // costs another.
        if ((hasPhoneNumber != 0)) {
            List<String> phones = queryPhoneNumbers(rowId);
            if (phones != null) {
                contact.setPhones(phones);
            }
        }

        return contact;
    }

    private String readPhoneNumber(Cursor rows, Map<String, Integer> columnIndexes) {
        return rows.getString(columnIndexes.get(Phone.NUMBER));
    }

    /**
     * 查询头像数据的版本号
     */
    private String queryDataVersion(String photoId) throws ContactException{

        final String[] projection = { Data.DATA_VERSION };

        final Cursor rows;
        try {
            rows = context.getContentResolver().query(
                    Data.CONTENT_URI,
                    projection,
                    Data._ID + " =? ",
                    new String[] {photoId},
                    null
            );

        } catch (Throwable e){
            e.printStackTrace();
            throw new ContactException(ContactException.Operation.query, Data.CONTENT_URI, e);
        }

        String version = null;
        if (rows != null) {
            if (rows.moveToNext()) {
                // Index 0 is DATA_VERSION, the only projected column; only the first matching row
                // is read.
                version = rows.getString(0);
            }
            rows.close();
        }
        return version;
    }

    /**
     * 收集所有联系人的监听器
     */
    private static final class CollectingListener implements ContactListener {

        /**
         * Created lazily on the first non-null contact.
         */
        List<ContactInfo> contacts;

        @Override
        public void onContact(ContactInfo contact) {
            if (contact != null) {
                if (contacts == null) {
                    contacts = new ArrayList<ContactInfo>();
                }
                contacts.add(contact);
            }
        }

        @Override
        public void onComplete() {
            // DO NOTING
        }
    }




    /**
     * 过滤联系人，并按每批{@value #NOTIFY_ONCE_THRESHOLD}条通知结果
     */
    private static final class FilteringListener implements ContactListener {

        /**
         * Contacts that pass the filters are held in pending and forwarded to the delegate in
         * groups of this size.
         */
        private static final int NOTIFY_ONCE_THRESHOLD = 100;

        ContactListener delegate;
        List<ContactFilter> filters;
        List<ContactInfo> pending;

        FilteringListener(ContactListener delegate, List<ContactFilter> filterers) {
            this.delegate = delegate;
            this.filters = filterers;
        }

        @Override
        public void onContact(ContactInfo contact) {
            // Filters run before the delegate check, so a matching contact is dropped and a
            // filter's edits to the contact happen even when there is no delegate.
            if (contact == null || matchesAnyFilter(this.filters, contact)) {
                return;
            }
            if (this.delegate != null) {
                if (this.pending == null) {
                    this.pending = new ArrayList<ContactInfo>();
                }
                this.pending.add(contact);
                flush(false);
            }
        }

        @Override
        public void onComplete() {
            // With a null delegate, pending is never filled and onComplete is not forwarded.
            if (this.delegate != null) {
                flush(true);
                this.delegate.onComplete();
            }
        }

        private void flush(boolean leftovers) {
            // With 250 passing contacts, the delegate gets 100 at the 100th, 100 at the 200th and
            // the last 50 when onComplete flushes leftovers.
            if (this.pending != null && (this.pending.size() >= NOTIFY_ONCE_THRESHOLD || leftovers)) {
                for (ContactInfo contact : this.pending) {
                    this.delegate.onContact(contact);
                }
                // Resetting to null starts the next batch with a fresh list.
                this.pending = null;
            }
        }
    }

    //列名到列索引的映射
    private static Map<String, Integer> columnIndexes(Cursor rows) {
        // Maps each column name in the cursor to its index, so readers look columns up by provider
        // constant rather than by position.
        Map<String, Integer> indexes = new HashMap<String, Integer>();
        String[] columns = rows.getColumnNames();
        if (columns != null) {
            for (String column : columns) {
                indexes.put(column, rows.getColumnIndex(column));
            }
        }
        return indexes;
    }

    /*
     * return true if any of filters say so
     */
    private static boolean matchesAnyFilter(List<ContactFilter> filters, ContactInfo contact) {
        if (filters == null || filters.size() == 0){
            return false;
        }

        // Null entries are skipped, and the loop stops at the first match, so later filters never
        // see a contact an earlier one dropped.
        for (ContactFilter filter : filters) {
            if (filter != null && filter.matches(contact)) {
                return true;
            }
        }
        return false;
    }

    private static List<ContactFilter> defaultFilters() {
        List<ContactFilter> filters = new ArrayList<ContactFilter>(2);
        filters.add(new PhoneNumberFilter());
        filters.add(new NameFromPhoneFilter());
        return filters;
    }

    /**
     * One static list shared by every loader instance and by each query(rowId, listener) call;
     * order matters, as the overview describes.
     */
    private static List<ContactFilter> filters = defaultFilters();
}
