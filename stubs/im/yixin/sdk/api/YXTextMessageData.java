/*
 * Stand-in for the YX SDK: text content.
 */
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {

    public String text;
}
