/*
 * Holds one address-book contact as a serializable bean. ContactLoader fills it, filters may
 * rewrite its name and phones, and describe formats it for text output. Each instance gets a fresh
 * uid from StringUtils.generateId when it is built. getDisplayName never returns null, and
 * getPrimaryPhone caches the first phone the first time it is asked.
 */
package im.yixin.contact.model;

import android.text.TextUtils;

import im.yixin.base.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录联系人
 */
public class ContactInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = -4024314257470801408L;
    /**
     * 联系人序列号
     */
    private String uid = StringUtils.generateId();
    /**
     * 联系人库ID
     */
    private String rowId;
    /**
     * (联系人)检索键
     */
    private String lookupKey;
    /**
     * 显示名(姓名)
     */
    private String displayName;
    /**
     * 手机号(多)
     */
    private List<String> phones;
    /**
     * 联系人头像图片
     */
    private String photoId;
    private String photoVersion;
    /**
     * 联系人主要电话
     */
    private String primaryPhone;

    public String getUid() {
        return uid;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(final String rowId) {
        this.rowId = rowId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(final String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoVersion() {
        return photoVersion;
    }

    public void setPhoto(final String photoId, final String version) {
        this.photoId = photoId;
        this.photoVersion = version;
    }

    public String getDisplayName() {
        // Returns "" for a missing name, so callers never get null.
        return (this.displayName != null ? this.displayName : "");
    }

    public String getPrimaryPhone() {
        // The first phone is cached on first use, so a later setPhones does not change it unless
        // the primary phone is empty again; with no phones it becomes "".
        if (TextUtils.isEmpty(primaryPhone)) {
            primaryPhone = (phones != null && phones.size() > 0) ? phones.get(0) : "";
        }
        return primaryPhone;
    }

    public void setPrimaryPhone(String phone) {
        this.primaryPhone = phone;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o;
        try {
            // Object.clone makes a shallow copy, so the copy shares the phones list with its
            // source.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            o = new ContactInfo();
        }
        return o;
    }

    public ContactInfo copy() {
        ContactInfo contactCopy;
        try {
            // Through clone, the copy shares uid and the phones list with this contact.
            contactCopy = (ContactInfo) this.clone();

        } catch (CloneNotSupportedException e) {
            contactCopy = new ContactInfo();
            contactCopy.setDisplayName(displayName);
            contactCopy.setPhones(this.getPhones());
        }
        return contactCopy;
    }

    @Override
    public String toString() {
        // ~0 sets every bit, so toString includes both the photo fields and the name and phones.
        return ContactInfo.describe(this, ~0);
    }

    /**
     * Bit 1 of sub adds photoId and photoVersion, and bit 2 adds name and phones; for example, sub
     * = 2 gives uid, rowId, lookup, name and phones. Uid, rowId and lookup are always printed.
     */
    public static String describe(ContactInfo contact, int sub) {
        StringBuilder sb = new StringBuilder();
        sb.append(" uid ").append(contact.getUid());
        sb.append(" rowId ").append(contact.getRowId());
        sb.append(" lookup ").append(contact.getLookupKey());
        sb.append((sub & 1) == 0 ? "" : " photoId " + contact.getPhotoId() + " photoVersion " + contact.getPhotoVersion());
        sb.append((sub & 2) == 0 ? "" : " name " + contact.getDisplayName() + " phones " + contact.getPhones());
        return sb.toString();
    }
}
