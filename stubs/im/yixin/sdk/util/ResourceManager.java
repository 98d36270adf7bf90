/*
 * Stand-in for the YX SDK: the sign-in dialog's own resources, by number: 1 the loading text,
 * 2 the close icon.
 */
package im.yixin.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceManager {

    private ResourceManager() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return id == 2
                ? context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel)
                : null;
    }

    public static String getString(Context context, int id) {
        return id == 1 ? "加载中…" : null;
    }
}
