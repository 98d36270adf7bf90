/*
 * Immutable pair of an official family notification and the timestamp supplied with it; neither
 * value is checked or changed.
 */
package im.yixin.family.proto.service.bundle;

import im.yixin.family.protobuf.Sync;

public class OfficialNotifyBundle {

    private final long timestamp;
    private final Sync.FamilyOfficialNotify notify;

    public OfficialNotifyBundle(Sync.FamilyOfficialNotify notify, long timestamp) {
        this.notify = notify;
        this.timestamp = timestamp;
    }

    public Sync.FamilyOfficialNotify getNotify() {
        return notify;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
