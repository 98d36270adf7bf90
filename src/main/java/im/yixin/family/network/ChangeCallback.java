/*
 * Callback run when something a ChangeRegistrar watches has changed.
 */
package im.yixin.family.network;

public interface ChangeCallback {

    void onChange();
}
