/*
 * Serializable check that reports whether its condition currently holds.
 */
package im.yixin.family.network;

import java.io.Serializable;

public interface Deferral extends Serializable {

    boolean isSatisfied();
}
