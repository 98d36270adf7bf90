/*
 * Source of change notifications, given its callback through setCallback.
 */
package im.yixin.family.network;

public interface ChangeRegistrar {

    void setCallback(ChangeCallback callback);
}
