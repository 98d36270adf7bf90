/*
 * Keeps the account's user infos, user briefs and third-party bindings in memory, backed by the
 * account's sync and preference databases. loadCache fills infos and bindings from the databases,
 * and clearCache empties memory only; briefs are kept only in memory. Writes update memory first,
 * then the database when one exists, then record sync times or fire events on the shared event
 * manager. Bindings stay unique per third-party type when added one at a time, but addUser
 * replaces them as a whole.
 */
package im.yixin.family.proto.service.request;

import im.yixin.family.cache.AccountCache;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.cache.db.SyncDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.event.PlainEvent;
import im.yixin.family.proto.service.event.UserInfoEvent;
import im.yixin.family.proto.service.event.bind.UserBindEvent;
import im.yixin.family.protobuf.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {

    /**
     * Source of both databases; when either is missing, loads return null and saves are skipped.
     */
    private final AccountCache store;
    /**
     * Receives the timestamps passed to addUser and addUsers.
     */
    private final SyncState syncState;

    /**
     * Keyed by uid; a later put for the same uid replaces the earlier info.
     */
    private final Map<String, Common.UserInfo> userInfos = new HashMap<>();
    private final Map<String, Common.UserBrief> userBriefs = new HashMap<>();

    /**
     * Binding list of this UserManager; loadCache, clearCache and the bind methods all act on it.
     */
    private List<Common.UserBindObject> bindObjects;

    public UserManager(AccountCache store, SyncState syncState) {
        this.store = store;
        this.syncState = syncState;
    }

    /**
     * 加载缓存的用户信息到内存
     */
    public final void loadCache() {
        // 加载用户信息到内存
        List<Common.UserInfo> list = loadUserInfos();
        // Without a sync database nothing loads and existing entries stay; loaded entries
        // overwrite same-uid entries already in memory.
        if (list != null) {
            for (Common.UserInfo userInfo : list) {
                userInfos.put(userInfo.getUid(), userInfo);
            }
        }

        // 加载绑定信息到内存
        bindObjects = loadBindObjects();
    }

    /**
     * 清空内存缓存区
     */
    public final void clearCache() {
        // Only memory is cleared; the databases keep their data, so a later loadCache restores
        // infos and bindings.
        userInfos.clear();
        userBriefs.clear();
        bindObjects = null;
    }

    /**
     * 添加自己用户信息到cache后触发UserInfoEvent
     */
    public final void addUser(Common.UserInfo info, List<Common.UserBindObject> bindList, long timestamp) {
        // 保存到内存
        userInfos.put(info.getUid(), info);

        // 保存到db
        saveUserInfo(info);

        // 记录同步时间
        syncState.setUinfoTime(timestamp);

        // 触发事件
        fireEvent(new UserInfoEvent(info));

        // 保存用户绑定信息
        saveBindObjects(bindList);
    }

    /**
     * 添加用户信息
     */
    public final void addUsers(List<Common.UserInfo> list, long timestamp) {
        // 保存到内存
        for (Common.UserInfo userInfo : list) {
            // list must be non-null. Unlike addUser, one PlainEvent carrying no data is fired for
            // the whole list, after the database save.
            userInfos.put(userInfo.getUid(), userInfo);
        }

        // 保存到db
        saveUserInfos(list);

        // 记录同步时间
        syncState.setUinfosTime(timestamp);

        // 触发事件
        fireEvent(new PlainEvent());
    }

    /**
     * 获取用户详细信息缓存
     */
    public final Common.UserInfo getUserInfo(String uid) {
        // Reads memory only, with no database lookup on a miss, so results depend on loadCache or
        // earlier puts.
        return userInfos.get(uid);
    }

    /**
     * 获取用户简要信息缓存
     */
    public final Common.UserBrief getUserBrief(String uid) {
        // Briefs come only from putUserBrief and putUserBriefs; null on a miss.
        return userBriefs.get(uid);
    }

    /**
     * 缓存用户信息,并触发UserInfoEvent事件
     */
    public final void putUserInfo(Common.UserInfo info) {
        // Memory first, then the database if present, then the UserInfoEvent, which fires even
        // when no sync database exists.
        userInfos.put(info.getUid(), info);
        saveUserInfo(info);

        // fire
        fireEvent(new UserInfoEvent(info));
    }

    /**
     * 缓存用户信息,并触发UserInfoEvent事件
     */
    public final void updateUserInfo(Common.UserInfo info) {
        putUserInfo(info);
    }

    /**
     * 缓存用户简要信息,不触发任何事件
     */
    public final void putUserBriefs(List<Common.UserBrief> briefs) {
        // Later briefs replace earlier ones for the same uid; no event fires, unlike putUserInfo.
        for (Common.UserBrief brief : briefs) {
            userBriefs.put(brief.getUid(), brief);
        }
    }

    public final void putUserBrief(Common.UserBrief brief) {
        userBriefs.put(brief.getUid(), brief);
    }

    ////////////////////////////////////////////////////////////
    // store
    ////////////////////////////////////////////////////////////

    private List<Common.UserInfo> loadUserInfos() {
        SyncDatabase db = store.getSyncDb();
        return db == null ? null : db.getUserInfos();
    }

    /**
     * Returns false without saving when no sync database is available, and true after handing the
     * list to it.
     */
    public final boolean saveUserInfos(List<Common.UserInfo> user) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveUserInfos(user);
        return true;
    }

    public final boolean saveUserInfo(Common.UserInfo userInfo) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveUserInfo(userInfo);
        return true;
    }

    ////////////////////////////////////////////////////////////
    // event utils
    ////////////////////////////////////////////////////////////

    private void fireEvent(YXFEvent event) {
        YXFEventManager.getInstance().fire(event);
    }

    ////////////////////////////////////////////////////////////
    // user bind objects utils
    ////////////////////////////////////////////////////////////

    public final Common.UserBindObject getBindObject(Common.ThirdParty type) {
        // Returns the first binding of the given type, or null when none matches or bindings are
        // not loaded.
        if (bindObjects != null) {
            for (Common.UserBindObject bind : bindObjects) {
                if (bind.getType() == type) {
                    return bind;
                }
            }
        }
        return null;
    }

    private final List<Common.UserBindObject> loadBindObjects() {
        PreferenceDatabase db = store.getPreferenceDb();
        return db == null ? null : db.getUserBindObjects();
    }

    /**
     * Replaces the whole in-memory list with objects, creating it on first use; objects must be
     * non-null. The database save and the UserBindEvent happen only when a preference database
     * exists.
     */
    private final void saveBindObjects(List<Common.UserBindObject> objects) {
        if (bindObjects == null) {
            bindObjects = new ArrayList<Common.UserBindObject>();
        }
        // Refilling this list instead of storing objects keeps later changes to the caller's list
        // out of the cache.
        bindObjects.clear();
        bindObjects.addAll(objects);
        PreferenceDatabase db = store.getPreferenceDb();
        if (db != null) {
            db.saveUserBindObjects(objects);
            fireEvent(new UserBindEvent(objects));
        }
    }

    /**
     * 缓存用户绑定信息，同类型已存在时不重复添加
     */
    public final void putBindObject(Common.UserBindObject object) {
        // Null is ignored. If a binding of the same type already exists, the new one is dropped
        // rather than merged or replaced, and nothing is saved. No event fires here, unlike
        // addUser.
        if(object != null) {
            if (bindObjects == null) {
                bindObjects = new ArrayList<Common.UserBindObject>();
            }
            boolean ret = false;
            for (Common.UserBindObject bind : bindObjects) {
                if (bind.getType() == object.getType()) {
                    ret = true;
                    break;
                }
            }
            if (!ret) {
                bindObjects.add(object);
                // Only the new object is saved, not the whole list.
                PreferenceDatabase db = store.getPreferenceDb();
                if (db != null) {
                    db.saveUserBindObject(object);
                }
            }
        }
    }
}
