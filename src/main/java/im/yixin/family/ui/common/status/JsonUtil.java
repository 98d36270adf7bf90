/*
 * Reads string values from JSON object text with fastjson and falls back to defaults instead of
 * throwing. parseJsonObject returns null for empty or unparsable text and logs the failure.
 * getStringOrDefault returns def when the text, the object or the value is missing.
 */
package im.yixin.family.ui.common.status;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.util.log.Logger;

public class JsonUtil {

    public static String getString(String params, String key) {
        return getStringOrDefault(params, key, "");
    }

    public static String getStringOrDefault(String params, String key, String def) {
        String result = def;

        if (!TextUtils.isEmpty(params)) {
            JSONObject obj = parseJsonObject(params);
            if (obj != null) {
                String value = obj.getString(key);
                // An empty string value also falls back to def.
                if (!TextUtils.isEmpty(value)) {
                    result = value;
                }
            }
        }
        return result;
    }

    public static JSONObject parseJsonObject(String params) {
        JSONObject jsonObject = null;

        if (!TextUtils.isEmpty(params)) {
            try {
                jsonObject = JSONObject.parseObject(params);
            } catch (Exception e) {
                Logger.error("JsonParserUtl", "parseJsonObject error + params=" + params);
            }
        }
        return jsonObject;
    }
}
