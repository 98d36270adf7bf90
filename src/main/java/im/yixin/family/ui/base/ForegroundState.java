/*
 * Holds the app's foreground flag, which ActivityTracker writes on activity resume and pause and
 * on background detection, and which isForeground reads back.
 */
package im.yixin.family.ui.base;

import android.content.Context;

/**
 * APP的前后台状态维护器：
 * - 通过{@link ActivityTracker}的setForeground管理，根据内部activity状态管理
 * - 切换到后台的接口由{@link AppBackgroundDetector}回调触发
 **/
public final class ForegroundState {
    private boolean foreground;
    private final Context context;

    public ForegroundState(Context context) {
        this.context = context;
    }

    public final boolean isForeground() {
        return foreground;
    }

    public final void setForeground(boolean foreground, boolean commit) {
        this.foreground = foreground;
    }
}
