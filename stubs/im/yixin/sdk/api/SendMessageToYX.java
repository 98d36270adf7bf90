/*
 * Stand-in for the YX SDK: the share request. scene 0 is a chat, 1 the timeline.
 */
package im.yixin.sdk.api;

public final class SendMessageToYX {

    private SendMessageToYX() {
    }

    public static class Req extends BaseReq {

        public YXMessage message;

        public int scene;
    }
}
