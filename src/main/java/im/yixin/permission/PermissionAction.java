/*
 * Parcelable callback that travels in a request intent and receives the grant results.
 */
package im.yixin.permission;

import android.content.Context;
import android.os.Parcelable;

public interface PermissionAction extends Parcelable {

    void onPermissionResult(Context mContext, String[] permissions, int[] grantResults);
}
