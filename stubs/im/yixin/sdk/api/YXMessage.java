/*
 * Stand-in for the YX SDK: the shared message, a content object with title, description and
 * thumbnail.
 */
package im.yixin.sdk.api;

public class YXMessage {

    /**
     * What the message carries: text, image, video or web page.
     */
    public interface YXMessageData {
    }

    private final YXMessageData messageData;

    public String title;

    public String description;

    public byte[] thumbData;

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }
}
