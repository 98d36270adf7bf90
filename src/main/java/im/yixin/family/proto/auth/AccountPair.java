/*
 * Holds two strings set once in the constructor and read back through final getters; neither value
 * is checked for null.
 */
package im.yixin.family.proto.auth;

public class AccountPair {

    private String first;
    private String second;

    public AccountPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String getFirst() {
        return first;
    }

    public final String getSecond() {
        return second;
    }
}
