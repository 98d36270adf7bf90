/*
 * User switches and one timestamp, each read straight from the store with no caching. Booleans are
 * written as "1" or "0" and read back with the per-key default whenever the key is absent; the
 * timestamp is stored as its decimal string.
 */
package im.yixin.family.cache.pref;

/**
 * 偏好设置。
 */
public class UserSettings extends BasePreferences {

    public UserSettings(String ns, PreferenceStore store) {
        super(ns, store);
    }

    //---------------------------------------------------------------- 上传文件
    private static final String KEY_ONLY_WIFI_UPLOAD = "key_only_wifi_upload";

    /**
     * 仅在wifi状态下才自动上传
     */
    public boolean isOnlyWifiUpload() {
        // Absent key reads as true, as does vibrate; the other switches default to false.
        return getBoolean(KEY_ONLY_WIFI_UPLOAD, true); // default = true
    }

    /**
     * 仅在wifi状态下才自动上传
     */
    public void setOnlyWifiUpload(boolean enable) {
        // Overwrites the stored flag even when unchanged, since this class keeps no copy to
        // compare.
        putBoolean(KEY_ONLY_WIFI_UPLOAD, enable);
    }

    //---------------------------------------------------------------- 消息通知

    private static final String KEY_NEW_MESSAGE_NOTIFICATION = "key_new_message_notification";

    /**
     * 消息通知
     */
    public boolean isNewMessageNotification() {
        // Absent key reads as false, so notifications stay off until
        // setNewMessageNotification(true) is called.
        return getBoolean(KEY_NEW_MESSAGE_NOTIFICATION, false); // default = false
    }

    public void setNewMessageNotification(boolean enable) {
        putBoolean(KEY_NEW_MESSAGE_NOTIFICATION, enable);
    }

    //---------------------------------------------------------------- 免打扰和震动
    private static final String KEY_MUTE = "key_mute";

    private static final String KEY_VIBRATE = "key_vibrate";

    /**
     * 免打扰
     */
    public boolean isMuteEnabled() {
        return getBoolean(KEY_MUTE, false); // default = false
    }

    public void setMuteEnabled(boolean enable) {
        putBoolean(KEY_MUTE, enable);
    }

    /**
     * 震动
     */
    public boolean isVibrateEnabled() {
        return getBoolean(KEY_VIBRATE, true); // default = true
    }

    public void setVibrateEnabled(boolean enable) {
        putBoolean(KEY_VIBRATE, enable);
    }

    //---------------------------------------------------------------- !!!特殊的：标记是否做了配置。
    private static final String KEY_UPLOAD_SETTING = "config_upload_setting";

    /**
     * 配置标记，默认为true，调用disableUploadSetting后为false
     */
    public boolean isUploadSettingEnabled() {
        // A fresh store reports true; disableUploadSetting writes "0" and nothing in this class
        // writes it back to true.
        return getBoolean(KEY_UPLOAD_SETTING, true); // default = true!!!
    }

    public void disableUploadSetting() {
        putBoolean(KEY_UPLOAD_SETTING, false);
    }

    //---------------------------------------------------------------- 本地视频模板的更新时间
    private static final String KEY_MOVIE_MODEL_TIME = "KEY_MOVIE_MODEL_TIME";

    public long getMovieModelTime() {
        // Absent key gives 0; setMovieModelTime(1500) stores "1500".
        return getLong(KEY_MOVIE_MODEL_TIME, 0L);
    }

    public void setMovieModelTime(long time) {
        putLong(KEY_MOVIE_MODEL_TIME, time);
    }
}
