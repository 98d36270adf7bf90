/*
 * Caches an account's synced data in trump.db: sync time tags, user infos, families, family
 * members, unread states and official notifications. Most entities are stored as protobuf blobs
 * keyed by id and rebuilt by parsing each row. Reads apply no ordering except for notifications,
 * which come newest first. Batch saves build one multi-row insert through SqlHelper, while
 * families go through replaceAll. List reads print a failure and return the rows parsed before it.
 */
package im.yixin.family.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import im.yixin.common.database.SqlHelper;
import im.yixin.family.cache.base.PairCache;
import im.yixin.family.db.FamilyDatabase;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Sync;

import java.util.ArrayList;
import java.util.List;

public final class SyncDatabase extends PairCache {

    public SyncDatabase(Context context, boolean create, String key) {
        super(context, create, new FamilyDatabase(), key, "trump.db");
    }

    /**
     * Returns 0 when the tag has no row or the query fails.
     */
    public final long getTimeTag(String tag) {
        long timetag = 0;
        Cursor cursor = null;
        try {
            cursor = store.queryWithArgs("select value from timetag where tag = ?", new String[]{tag});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    timetag = cursor.getLong(0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(cursor);
        }
        return timetag;
    }

    public final void putTimeTag(String tag, long value) {
        // Insert or replace keeps a single value per tag, so each call overwrites the previous
        // time.
        store.execSql("insert or replace into timetag(tag, value) values(?, ?)", tag, value);
    }


    /* user */

    public final List<Common.UserInfo> getUserInfos() {
        // Each blob is parsed back into a UserInfo; a bad blob ends the loop, and the list keeps
        // the users already read.
        List<Common.UserInfo> users = new ArrayList<Common.UserInfo>();
        Cursor c = null;
        try {
            c = store.query("select value from uinfos");
            if (c != null) {
                while (c.moveToNext()) {
                    Common.UserInfo info = Common.UserInfo.parseFrom(c.getBlob(0));
                    users.add(info);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return users;
    }

    /**
     * Wraps the single info in a one-item list and reuses the batch path.
     */
    public final void saveUserInfo(Common.UserInfo info) {
        List<Common.UserInfo> list = new ArrayList<Common.UserInfo>(1);
        list.add(info);
        saveUserInfos(list);
    }

    public final void saveUserInfos(List<Common.UserInfo> infos) {
        if (infos != null && infos.size() != 0) {
            // The args array holds two values per user, uid and then bytes, matching the column
            // list; three users give six args for one statement.
            String sql = SqlHelper.buildInsertSql("uinfos", new String[]{"id", "value"}, infos.size());
            Object[] args = new Object[infos.size() * 2];
            int i = 0;
            for (Common.UserInfo info : infos) {
                args[i++] = info.getUid();
                args[i++] = info.toByteArray();
            }

            store.execSql(sql, args);
        }
    }

    /* family */

    public final List<Common.FamilyInfo> getFamilies() {
        List<Common.FamilyInfo> list = new ArrayList<Common.FamilyInfo>();
        Cursor c = null;
        try {
            c = store.query("select value from families");
            if (c != null) {
                while (c.moveToNext()) {
                    Common.FamilyInfo info = Common.FamilyInfo.parseFrom(c.getBlob(0));
                    list.add(info);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return list;
    }

    /**
     * One-item wrapper around saveFamilies.
     */
    public final void saveFamily(Common.FamilyInfo info) {
        List<Common.FamilyInfo> list = new ArrayList<Common.FamilyInfo>(1);
        list.add(info);
        saveFamilies(list);
    }

    public final void saveFamilies(List<Common.FamilyInfo> infos) {
        // Null or empty input writes nothing. Unlike the other batch saves, this goes through
        // store.replaceAll with one ContentValues per family.
        if (infos == null || infos.size() == 0) {
            return;
        }

        List<ContentValues> values = new ArrayList<ContentValues>(infos.size());

        for (Common.FamilyInfo info : infos) {
            ContentValues v = new ContentValues();
            v.put("id", info.getId());
            v.put("value", info.toByteArray());
            values.add(v);
        }

        // Each ContentValues supplies the id and value columns of one families row.
        store.replaceAll("families", null, values);
    }

    /**
     * Issues one delete statement per id rather than a single query for all of them.
     */
    public final void deleteFamilies(List<String> ids) {
        for (String id : ids)
            store.execSql("delete from families where id = ?", new Object[]{id});
    }

    public final void deleteFamily(String id) {
        store.execSql("delete from families where id = ?", new Object[]{id});
    }

    /* member */

    public final List<Common.FamilyMember> getFamilyMembers() {
        List<Common.FamilyMember> list = new ArrayList<Common.FamilyMember>();
        Cursor c = null;
        try {
            c = store.query("select value from members");
            if (c != null) {
                while (c.moveToNext()) {
                    Common.FamilyMember info = Common.FamilyMember.parseFrom(c.getBlob(0));
                    list.add(info);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return list;
    }

    public final void saveFamilyMember(Common.FamilyMember info) {
        List<Common.FamilyMember> list = new ArrayList<Common.FamilyMember>(1);
        list.add(info);
        saveFamilyMembers(list);
    }

    public final void saveFamilyMembers(List<Common.FamilyMember> members) {
        if (members == null ||members.size() == 0) {
            return;
        }

        // The fid column lets deleteFamilyMembersByFamily remove all of a family's members in one
        // statement.
        String sql = SqlHelper.buildInsertSql("members", new String[]{ "id", "fid", "value"}, members.size());
        // Three args per member in column order, e.g. two members give id1, fid1, bytes1, id2,
        // fid2, bytes2.
        Object[] args = new Object[members.size() * 3];
        int i = 0;
        for (Common.FamilyMember member : members) {
            args[i++] = member.getId();
            args[i++] = member.getFamilyId();
            args[i++] = member.toByteArray();
        }

        store.execSql(sql, args);
    }

    /**
     * Matches on the fid column written by saveFamilyMembers, not on the member id.
     */
    public final void deleteFamilyMembersByFamily(String fid) {
        store.execSql("delete from members where fid = ?", new Object[]{fid});
    }

    public final void deleteFamilyMembers(List<String> ids) {
        for (String id : ids)
            store.execSql("delete from members where id = ?", new Object[]{id});
    }

    public final void deleteFamilyMember(String id) {
        store.execSql("delete from members where id = ?", new Object[]{id});
    }


    /**
     * Returns null when no unread row exists for the id or reading fails; otherwise the blob is
     * turned back into a ReadState.
     */
    public final ReadState getUnread(String id) {
        ReadState unread = null;
        Cursor c = null;
        try {
            c = store.queryWithArgs("select value from unread where id = ?", new String[]{ id });
            if (c != null) {
                if (c.moveToNext()) {
                    unread = ReadState.deserialize(c.getBlob(0));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return unread;
    }

    public final void saveUnread(String id, ReadState state) {
        // Insert or replace keeps one state per id, in the form ReadState.serialize produces.
        store.execSql("insert or replace into unread(id, value) values(?, ?)", id, state.serialize());
    }

    public final List<Sync.Notify> getNotifies() {
        List<Sync.Notify> list = new ArrayList<Sync.Notify>();
        Cursor c = null;
        try {
            // Sorted by the time column in descending order, so the newest notification comes
            // first.
            c = store.query("select value from notify_official order by time desc");
            if (c != null) {
                while (c.moveToNext()) {
                    Sync.Notify info = Sync.Notify.parseFrom(c.getBlob(0));
                    list.add(info);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return list;
    }

    public final void saveNotifies(List<Sync.Notify> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // The time column is filled from each notify so that getNotifies can order by it.
        String sql = SqlHelper.buildInsertSql("notify_official", new String[]{"id", "time", "value"}, list.size());
        Object[] args = new Object[list.size() * 3];
        int i = 0;
        for (Sync.Notify notify : list) {
            args[i++] = notify.getId();
            args[i++] = notify.getTime();
            args[i++] = notify.toByteArray();
        }

        store.execSql(sql, args);
    }

    public final void clearNotifies() {
        // Removes every official notification row; an empty args array is passed because the
        // statement has no placeholders.
        store.execSql("delete from notify_official", new Object[0]);
    }
}
