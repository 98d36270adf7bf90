/*
 * Stand-in for the YX SDK: video content.
 */
package im.yixin.sdk.api;

public class YXVideoMessageData implements YXMessage.YXMessageData {

    public String videoUrl;

    public String videoLowBandUrl;
}
