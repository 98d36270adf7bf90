/*
 * Family-related values on top of the cached string store: per-notification ignore flags, the
 * current and previous family id, and a one-way guide flag. Booleans end up stored as "1" or "0".
 */
package im.yixin.family.cache.pref;

import android.text.TextUtils;

public class FamilyPreferences extends CachedPreferences {

    public FamilyPreferences(String ns, PreferenceStore store) {
        super(ns, store);
    }

    private static final String BN_IGNORE_PREFIX = "bn_ignore_";

    private static final String LAST_FAMILY_ID = "last_family_id";

    private static final String PREV_FAMILY_ID = "prev_family_id";

    private static final String SHOWN__FAMILY_INVITE_GUIDE = "family_invite_guide";

    /**
     * 判断系统通知是否已忽略
     */
    public boolean isBnIgnored(long bnId) {
        // Key is the prefix plus the id, e.g. bnId 42 reads "bn_ignore_42"; an absent key means
        // not ignored.
        return getBoolean(BN_IGNORE_PREFIX + bnId, false); // default = false
    }

    public void setBnIgnored(long bnId) {
        putBoolean(BN_IGNORE_PREFIX + bnId, true);
    }

    /**
     * 最后的家庭ID。
     */
    public String getLastFamilyId() {
        return getString(LAST_FAMILY_ID);
    }

    /**
     * 更新最后的家庭ID，原值变化时记为前一个家庭ID。
     */
    public void setLastFamilyId(String fid) {
        // The old last id becomes the previous one only when it differs: with last "A", setting
        // "B" gives prev "A" and last "B"; setting "B" again leaves prev as "A".
        if (TextUtils.equals(fid, this.getLastFamilyId()) == false) {
            putString(PREV_FAMILY_ID, this.getLastFamilyId());
        }
        putString(LAST_FAMILY_ID, fid);
    }

    /**
     * 前一个家庭ID。
     */
    public String getPrevFamilyId() {
        return getString(PREV_FAMILY_ID);
    }

    /**
     * 是否显示过家庭邀请指引。
     */
    public boolean isFamilyInviteGuideShown() {
        return getBoolean(SHOWN__FAMILY_INVITE_GUIDE, false); // default = false
    }

    public void setFamilyInviteGuideShown() {
        putBoolean(SHOWN__FAMILY_INVITE_GUIDE, true);
    }
}
