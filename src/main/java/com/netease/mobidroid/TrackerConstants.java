/*
 * Shared constants for the tracker: JSON key names for device, session, event, application and
 * user-profile fields, plus built-in event names, profile operation names, storage limits and
 * receiver endpoints. In the shown code, DATracker statically imports the built-in event names,
 * the $-prefixed profile keys and EMPTY_STRING. Keys that begin with $ stand apart from plain keys
 * such as eventId.
 */
package com.netease.mobidroid;

public class TrackerConstants {

    /**
     * Keys for device information.
     */
    public static final String KEY_LOCALE_LANGUAGE = "localeLanguage";
    /**
     * The javadoc above covers only the first key; KEY_LOCALE_COUNTRY and the device and Wi-Fi
     * keys below it belong to the same group.
     */
    public static final String KEY_LOCALE_COUNTRY = "localeCountry";
    public static final String KEY_DEVICE_IMEI = "deviceIMEI";
    public static final String KEY_WIFI_SSID = "wifiSsid";
    public static final String KEY_WIFI_BSSID = "wifiBssid";

    /**
     * Keys for session.
     */
    public static final String KEY_SESSION_S = "s";
    public static final String KEY_SESSION_UUID = "sessionUuid";
    public static final String KEY_SESSION_START_TIME = "sessionStartTime";
    public static final String KEY_SESSION_NUM = "sessionNum";
    public static final String KEY_SESSION_INTERVAL = "sessionInterval";

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_COUNT_C = "c";
    public static final String KEY_SESSION_CLOSE_TIME = "sessionCloseTime";
    public static final String KEY_SESSION_TOTAL_LENGTH = "sessionTotalLength";
    public static final String KEY_EVENT_E = "e";

    public static final String KEY_INTERNAL_EVENT = "ie";
    public static final String KEY_EVENT_ID = "eventId";
    public static final String KEY_OCCUR_TIME = "occurTime";
    public static final String KEY_TIME = "time";
    public static final String KEY_COST_TIME = "costTime";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_LABEL = "label";
    public static final String KEY_ATTRIBUTES = "attributes";
    public static final String KEY_TIME_ZONE = "timeZone";

    /**
     * Holds the same text as BuildConfig.VERSION_NAME but is a separate literal, so changing one
     * does not update the other.
     */
    public static final String SDK_VERSION = "2.0";
    /**
     * Built-in event names that trackSearch, trackShare, trackComment and trackFavorite send as
     * message 37. Every event-name constant in this class starts with da_.
     */
    public static final String EVENT_SEARCH = "da_search";
    public static final String EVENT_SHARE = "da_share";
    public static final String EVENT_COMMENT = "da_comment";
    public static final String EVENT_FAVORITE = "da_favorite";

    public static final String EVENT_DB_FULL = "da_db_full";
    /**
     * Sent by DATracker.UncaughtExceptionHandler with name, threadId, threadName and callstack
     * attributes.
     */
    public static final String EVENT_CRASH = "da_crash";

    public static final String EVENT_USER_LOGIN = "da_u_login";
    public static final String EVENT_USER_LOGOUT = "da_u_logout";

    public static final String EVENT_LOCATION = "da_location";
    public static final String EVENT_SCREEN = "da_screen";

    public static final String EVENT_MISSION_START = "da_s_mission";
    public static final String EVENT_MISSION_COMPLETE = "da_c_mission";
    public static final String EVENT_MISSION_FAIL = "da_f_mission";

    public static final String EVENT_ACTIVATE = "da_activate";
    public static final String EVENT_USER_PROFILE = "da_user_profile";

    /**
     * Profile operation names. DATracker does not use them directly; it posts message codes 28 to
     * 36 instead.
     */
    public static final String KEY_USER_PROFILE = "$userProfile";
    public static final String KEY_TYPE = "$type";
    public static final String PROFILE_SET = "profile_set";
    public static final String PROFILE_SET_ONCE = "profile_set_once";
    public static final String PROFILE_UNSET = "profile_unset";
    public static final String PROFILE_DELETE = "profile_delete";
    public static final String PROFILE_CHARGES = "profile_charges";
    public static final String PROFILE_CHARGES_CLEAR = "profile_charges_clear";
    public static final String PROFILE_COMMON = "profile_common";
    public static final String KEY_AMOUNT = "$amount";
    public static final String KEY_DOLLAR_TIME = "$time";
    /**
     * DATracker's default category and label for the trackEvent overloads and built-in events, so
     * those fields hold empty text rather than null.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Keys written by PeopleImpl. For example, setLocation puts $country, $region and $city into
     * one JSONObject posted as message 36, and setBirthday stores yyyy-MM-dd text under $birthday.
     */
    public static final String KEY_ACCOUNT = "$account";
    public static final String KEY_REAL_NAME = "$realName";
    public static final String KEY_BIRTHDAY = "$birthday";
    public static final String KEY_GENDER = "$gender";
    public static final String KEY_COUNTRY = "$country";
    public static final String KEY_REGION = "$region";
    public static final String KEY_CITY = "$city";

    public static final String SCRAMBLED_KEY_A = "PLACEHOLDER_KEY1";
    public static final String SCRAMBLED_KEY_B = "PLACEHOLDER_KEY2";
    public static final String KEY_OPT = "o";
    public static final String KEY_OPT_VALUE = "optValue";
    public static final String KEY_OPT_TIME = "optTime";

    public static final String EVENT_MULTI_CATEGORY = "da_multi_cat";
    /**
     * Used by both trackException and trackExceptionWithCallstack; only the latter adds a
     * callstack attribute.
     */
    public static final String EVENT_EXCEPTION = "da_except";


    /* Platform name */
    public static final String PLATFORM_NAME = "Android";

    /* Default fixed parameters related to data storage. */

    public static final String DATABASE_FILE_NAME = "mobidroid.sqlite";
    /**
     * Counted in decimal units: 500 × 1000 bytes, not 500 × 1024 = 512000.
     */
    public static final int MAX_STORAGE_BYTES = 500000; // 500KB
    /**
     * In seconds. DATracker's own flushInterval starts from a separate literal, 15000, and is not
     * derived from this.
     */
    public static final int DEFAULT_FLUSH_SECONDS = 60; // 1 minute

    public static final String PRIMARY_RECEIVER_URL = "http://mr.da.netease.com/receiver";
    public static final String BACKUP_RECEIVER_URL = "http://pr.da.netease.com/receiver";

    public static final String KEY_DATA_TYPE = "dataType";
    public static final String KEY_TYPE_TAG = "h";

    public static final String KEY_UPLOAD_NUM = "uploadNum";
    public static final String KEY_UPLOAD_TIME = "uploadTime";
    public static final String KEY_PERSISTED_TIME = "persistedTime";

    /**
     * Keys for application
     */
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_APP_CHANNEL = "appChannel";

    public static final String KEY_SDK_VERSION = "sdkVersion";

    /**
     * Keys for device information.
     */
    public static final String KEY_DEVICE_UDID = "deviceUdid";
    /**
     * Device fields. KEY_DEVICE_IMEI, KEY_WIFI_SSID and the locale keys near the top of the class
     * belong to the same group but are declared separately.
     */
    public static final String KEY_DEVICE_ADID = "deviceAdid";
    public static final String KEY_DEVICE_PLATFORM = "devicePlatform";
    public static final String KEY_DEVICE_OS = "deviceOs";
    public static final String KEY_DEVICE_OS_VERSION = "deviceOsVersion";
    public static final String KEY_DEVICE_MODEL = "deviceModel";
    public static final String KEY_DEVICE_MAC = "deviceMacAddr";
    public static final String KEY_DEVICE_RESOLUTION = "deviceResolution";
    public static final String KEY_DEVICE_CARRIER = "deviceCarrier";
    public static final String KEY_DEVICE_NETWORK = "deviceNetwork";

}
