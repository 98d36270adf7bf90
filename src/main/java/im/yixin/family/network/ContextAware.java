/*
 * Lets an object receive an Android Context after it was created.
 */
package im.yixin.family.network;

import android.content.Context;

public interface ContextAware {

    void setContext(Context context);
}
