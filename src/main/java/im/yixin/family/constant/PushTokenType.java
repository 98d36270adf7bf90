package im.yixin.family.constant;

/**
 * The push channel a push token comes from, sent as SetPushTokenRequest.token_type.
 */
public enum PushTokenType {

    AOS_HUAWEI(1),

    AOS_XIAOMI(2);

    private final int value;

    PushTokenType(int value) {
        this.value = value;
    }

    /**
     * The number sent to the server for this token type.
     */
    public int getValue() {
        return value;
    }
}
