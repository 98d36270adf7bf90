package im.yixin.family.proto.service;

import java.nio.ByteBuffer;

/**
 * The read state of one unread key: when it was last read and how many items came after.
 * Stored as a blob in the unread table.
 */
public class ReadState {
    private final long readTime;
    private final int unreadCount;

    public ReadState(long readTime, int unreadCount) {
        this.readTime = readTime;
        this.unreadCount = unreadCount;
    }

    public final long getReadTime() {
        return readTime;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Twelve bytes: the read time, then the unread count.
     */
    public final byte[] serialize() {
        return ByteBuffer.allocate(12).putLong(readTime).putInt(unreadCount).array();
    }

    public static ReadState deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new ReadState(buffer.getLong(), buffer.getInt());
    }
}
