package im.yixin.family.proto.service;

/**
 * Keys of the unread table: one for the messages about me, one per family's feeds, one for the
 * official notifies.
 */
public class SyncKeys {

    public static String messagesKey() {
        return "messages";
    }

    public static String feedsKey(String familyId) {
        return "feeds:" + familyId;
    }

    public static String officialNotifyKey() {
        return "official_notify";
    }
}
