/*
 * Keeps one account's families and their members in memory, copies each change into the sync
 * database, and records each change's server sync time in SyncState. reload fills the maps from
 * the database. The mutators update the map first, then the database, then the sync time, and
 * family-level changes fire events through YXFEventManager. When the account cache has no sync
 * database, the writes are skipped and false is returned, but the maps and in-memory sync times
 * are still updated. In batch updates, items whose valid field is 0 are treated as deletions.
 */
package im.yixin.family.proto.service.request;

import android.text.TextUtils;

import im.yixin.family.cache.AccountCache;
import im.yixin.family.cache.db.SyncDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.protobuf.Common.FamilyInfo;
import im.yixin.family.protobuf.Common.FamilyMarkDay;
import im.yixin.family.protobuf.Common.FamilyMember;
import im.yixin.family.proto.service.event.family.FamilyBaseEvent;
import im.yixin.family.proto.service.event.family.FamilyExitEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyCache {
    /**
     * Dependencies
     */

    private final AccountCache store;
    /**
     * Shared sync state; the family mutators advance its families time and the member mutators its
     * members time.
     */
    private final SyncState syncState;

    /**
     * State
     */

    private final Map<String, FamilyInfo> familyInfos;
    private final Map<String, MemberList> memberLists;

    public FamilyCache(AccountCache store, SyncState syncState) {
        this.familyInfos = new HashMap<>();
        this.memberLists = new HashMap<>();

        this.store = store;
        this.syncState = syncState;
    }

    /**
     * reload merges into the existing maps without clearing them, so entries that are no longer in
     * the database stay until clear is called.
     */
    public final void reload() {
        // reload families
        List<FamilyInfo> families = loadFamilies();
        if (families != null) {
            for (FamilyInfo info : families) {
                familyInfos.put(info.getId(), info);
            }
        }

        // reload members
        List<FamilyMember> members = loadMembers();
        if (members != null) {
            for (FamilyMember member : members) {
                // Members are grouped by their family id, and a list is created for any family id
                // seen, even one with no FamilyInfo loaded.
                MemberList memberList = getOrCreateMembers(member.getFamilyId());
                if (memberList != null) {
                    memberList.put(member);
                }
            }
        }
    }

    public final void clear() {
        familyInfos.clear();
        memberLists.clear();
    }

    public final FamilyInfo getFamily(String familyId) {
        return familyInfos.get(familyId);
    }

    public final List<FamilyInfo> getFamilies() {
        // Returns a copy, so callers can change the list without touching the cache; its order
        // follows HashMap iteration and is unspecified.
        return new ArrayList<>(familyInfos.values());
    }

    public final List<FamilyInfo> getSortedFamilies() {
        List<FamilyInfo> items = getFamilies();

        FamilySession sesstion = SessionManager.getInstance().getCurrentSession();
        String mAccountid = sesstion != null ? sesstion.getAccountId() : null;

        // With no current session or an empty account id, the list is returned unsorted. Example:
        // join times 100, 300, 200 sort to 300, 200, 100, and equal times keep their relative
        // order because Collections.sort is stable.
        if (!TextUtils.isEmpty(mAccountid)) {// 账号不为空时按加入时间倒序排列
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByJoinTime((FamilyInfo) lhs, (FamilyInfo) rhs);
                }

                public int compareByJoinTime(FamilyInfo info1, FamilyInfo info2) {
                    return info1.getJoinTime() > info2.getJoinTime() ? -1 : (info1.getJoinTime() < info2.getJoinTime() ? 1 : 0);
                }
            });
        }

        return items;
    }

    /**
     * Example: A with valid 1 and B with valid 0 give A put in the map and saved, and B removed
     * from the map and deleted by id. The sync time and the single event follow only after the
     * whole batch.
     */
    public final void updateFamilies(List<FamilyInfo> items, long syncTime) {
        List<String> invalidIds = new ArrayList<>();
        List<FamilyInfo> validItems = new ArrayList<>();

        for (FamilyInfo item : items) {
            if (item.getValid() != 0) {
                familyInfos.put(item.getId(), item);
                validItems.add(item);
            } else {
                familyInfos.remove(item.getId());
                invalidIds.add(item.getId());
            }
        }

        storeFamilies(validItems);
        deleteFamilies(invalidIds);

        syncState.setFamiliesTime(syncTime);

        // The same event id is posted by updateFamily and removeFamily.
        FamilyBaseEvent event = new FamilyBaseEvent(-2147287036);
        postEvent(event);
    }

    public final void updateFamily(FamilyInfo item, long syncTime) {
        familyInfos.put(item.getId(), item);
        storeFamily(item);
        syncState.setFamiliesTime(syncTime);

        FamilyBaseEvent event = new FamilyBaseEvent(-2147287036);
        postEvent(event);
    }

    public final void removeFamily(String familyId, long syncTime) {
        familyInfos.remove(familyId);
        deleteFamily(familyId);
        syncState.setFamiliesTime(syncTime);

        FamilyBaseEvent event = new FamilyBaseEvent(-2147287036);
        postEvent(event);
    }

    /**
     * Same map and database write as persistFamily, and both post a FamilyExitEvent carrying the
     * item; only this one also advances the families sync time.
     */
    public final void saveFamily(FamilyInfo item, long syncTime) {
        familyInfos.put(item.getId(), item);
        storeFamily(item);
        syncState.setFamiliesTime(syncTime);

        FamilyExitEvent event = new FamilyExitEvent(item);
        postEvent(event);
    }

    public final void persistFamily(FamilyInfo item) {
        familyInfos.put(item.getId(), item);
        storeFamily(item);

        FamilyExitEvent event = new FamilyExitEvent(item);
        postEvent(event);
    }

    /**
     * setMarkDay and updateMarkDay both go to applyMarkDay, which replaces a mark day with the
     * same id or appends a new one.
     */
    public final void setMarkDay(FamilyMarkDay item, long syncTime) {
        applyMarkDay(item, syncTime);
    }

    /**
     * When the family is not cached, nothing changes but the sync time still advances. Mark-day
     * changes post no event.
     */
    public final void unsetMarkDay(String familyId, long markDayId, long syncTime) {
        FamilyInfo familyInfo = familyInfos.get(familyId);
        if (familyInfo != null) {
            familyInfo = withoutMarkDay(familyInfo, markDayId);
            familyInfos.put(familyInfo.getId(), familyInfo);
            storeFamily(familyInfo);
        }
        syncState.setFamiliesTime(syncTime);
    }

    public final void updateMarkDay(FamilyMarkDay item, long syncTime) {
        applyMarkDay(item, syncTime);
    }

    public final void applyMarkDay(FamilyMarkDay item, long syncTime) {
        FamilyInfo familyInfo = familyInfos.get(item.getFamilyId());
        if (familyInfo != null) {
            familyInfo = withMarkDay(familyInfo, item);
            familyInfos.put(familyInfo.getId(), familyInfo);
            storeFamily(familyInfo);
        }
        syncState.setFamiliesTime(syncTime);
    }

    /**
     * Entries with valid 0 are removed from their family's list by id and their ids deleted from
     * the database. Member changes post no event.
     */
    public final void updateMembers(List<FamilyMember> items, long syncTime) {
        List<String> invalidIds = new ArrayList<>();
        List<FamilyMember> validItems = new ArrayList<>();

        for (FamilyMember member : items) {
            MemberList memberList = getOrCreateMembers(member.getFamilyId());
            if (memberList != null) {
                if (member.getValid() != 0) {
                    memberList.put(member);
                    validItems.add(member);
                } else {
                    memberList.remove(member);
                    invalidIds.add(member.getId());
                }
            }
        }

        storeMembers(validItems);
        deleteMembers(invalidIds);

        syncState.setMembersTime(syncTime);
    }

    public final void updateMember(FamilyMember item, long syncTime) {
        MemberList memberList = getOrCreateMembers(item.getFamilyId());
        if (memberList != null) {
            memberList.put(item);
        }
        // The database write happens whether or not the list update ran.
        storeMember(item);

        syncState.setMembersTime(syncTime);
    }

    public final void removeMember(FamilyMember item, long syncTime) {
        MemberList memberList = getOrCreateMembers(item.getFamilyId());
        if (memberList != null) {
            memberList.remove(item);
        }
        deleteMember(item.getId());

        syncState.setMembersTime(syncTime);
    }

    /**
     * Replaces a family's whole member list. Old database rows for the family are deleted before
     * the new ones are stored, so members missing from the new list do not survive. This path
     * leaves the members sync time alone.
     */
    public final void setMembers(String familyId, List<FamilyMember> members) {
        memberLists.put(familyId, new MemberList(members));
        deleteMembersOfFamily(familyId);
        storeMembers(members);
    }

    private MemberList getOrCreateMembers(String familyId) {
        MemberList memberList = memberLists.get(familyId);
        if (memberList == null) {
            // create new list and set it
            memberList = new MemberList();
            memberLists.put(familyId, memberList);
        }

        return memberList;
    }

    /**
     * FamilyInfo is an immutable protobuf message, so a new instance is built; a mark day with the
     * same id keeps its position, otherwise the item is appended.
     */
    private static FamilyInfo withMarkDay(FamilyInfo info, FamilyMarkDay item) {
        int index = indexOfMarkDay(info, item.getId());
        return index != -1
                ? FamilyInfo.newBuilder(info).setMarkDay(index, item).build()
                : FamilyInfo.newBuilder(info).addMarkDay(item).build();
    }

    /**
     * Returns the same instance unchanged when no mark day has that id.
     */
    private static FamilyInfo withoutMarkDay(FamilyInfo info, long markDayId) {
        int index = indexOfMarkDay(info, markDayId);
        return index != -1
                ? FamilyInfo.newBuilder(info).removeMarkDay(index).build()
                : info;
    }

    /**
     * Linear scan; returns the first index whose id matches, or -1 when none does.
     */
    private static int indexOfMarkDay(FamilyInfo info, long markDayId) {
        final int n = info.getMarkDayCount();
        for (int i = 0; i < n; ++i) {
            if (info.getMarkDay(i).getId() == markDayId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Store
     */

    private List<FamilyInfo> loadFamilies() {
        SyncDatabase db = store.getSyncDb();
        return db != null ? db.getFamilies() : null;
    }

    /**
     * Each store and delete helper returns false when there is no sync database and true after the
     * write.
     */
    public final boolean storeFamilies(List<FamilyInfo> items) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveFamilies(items);
        return true;
    }

    public final boolean storeFamily(FamilyInfo item) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveFamily(item);
        return true;
    }

    public final boolean deleteFamilies(List<String> ids) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.deleteFamilies(ids);
        return true;
    }

    public final boolean deleteFamily(String id) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.deleteFamily(id);
        return true;
    }

    private List<FamilyMember> loadMembers() {
        SyncDatabase db = store.getSyncDb();
        return db != null ? db.getFamilyMembers() : null;
    }

    public final boolean storeMembers(List<FamilyMember> members) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveFamilyMembers(members);
        return true;
    }

    public final boolean storeMember(FamilyMember member) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveFamilyMember(member);
        return true;
    }

    public final boolean deleteMembers(List<String> memberIds) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.deleteFamilyMembers(memberIds);
        return true;
    }

    public final boolean deleteMember(String id) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.deleteFamilyMember(id);
        return true;
    }

    public final boolean deleteMembersOfFamily(String familyId) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.deleteFamilyMembersByFamily(familyId);
        return true;
    }

    /**
     * Events
     */

    private void postEvent(YXFEvent event) {
        YXFEventManager.getInstance().fire(event);
    }

    /**
     * State
     */

    private static final class MemberList {
        private final List<FamilyMember> members;

        public MemberList() {
            this.members = new ArrayList<>();
        }

        public MemberList(List<FamilyMember> members) {
            this.members = new ArrayList<>(members);
        }

        /**
         * Insert or replace by id, keeping the position. Example: [m1, m2] with put(m2') becomes
         * [m1, m2'], then put(m3) gives [m1, m2', m3].
         */
        public final void put(FamilyMember member) {
            int index = indexOf(member);
            if (index != -1) {
                members.set(index, member);
            } else {
                members.add(member);
            }
        }

        /**
         * Matches by id, not object equality, and removes only the first match.
         */
        public final void remove(FamilyMember member) {
            int index = indexOf(member);
            if (index != -1) {
                members.remove(index);
            }
        }

        private int indexOf(FamilyMember member) {
            final String id = member.getId();

            final int n = members.size();
            for (int i = 0; i < n; ++i) {
                FamilyMember m = members.get(i);
                // TextUtils.equals treats two null ids as equal and a null against a non-null id
                // as unequal.
                if (TextUtils.equals(m.getId(), id)) {
                    return i;
                }
            }

            return -1;
        }
    }
}
