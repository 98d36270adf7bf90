/*
 * Reports which named JavaScript bridge APIs are supported. It parses JSON holding a "jsApiList"
 * array and returns a JSONObject that maps each requested name to true or false under
 * "checkResult". Bad input instead returns an "errMsg". The supported set is built on first use
 * and cached in a public static field.
 */
package im.yixin.family.ui.webview.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class JsApiChecker {

    public static Set<String> supportedApis;

    /**
     * Builds a new set of 23 names on every call; checkJsApiList caches the first one.
     */
    public static Set<String> getSupportedApis() {
        Set<String> apis = new HashSet<>();
        apis.add("getCurrentUserInfo");
        apis.add("requestService");
        apis.add("getAddress");
        apis.add("addAddress");
        apis.add("setTitle");
        apis.add("toast");
        apis.add("alert");
        apis.add("closeWebView");
        apis.add("showActionSheet");
        apis.add("httpRelay");
        apis.add("pullToRefreshEnable");
        apis.add("stopLoading");
        apis.add("shareToWechat");
        apis.add("shareToWechatTime");
        apis.add("shareToYixin");
        apis.add("shareToYixinTime");
        apis.add("captureNextBackAction");
        apis.add("cancelLastBackActionCapture");
        apis.add("clearBackActionCapture");
        apis.add("storageWrite");
        apis.add("storageRead");
        apis.add("gotoPublish");
        apis.add("getWebViewVersion");
        return apis;
    }

    public static final JSONObject checkJsApiList(String json) {
        if (supportedApis == null) {
            supportedApis = getSupportedApis();
        }

        JSONObject result = new JSONObject();
        // Any exception, including malformed JSON or a non-string list entry, is turned into
        // "params parse error" instead of propagating.
        try {
            if (null != supportedApis && 0 != supportedApis.size()) {
                JSONObject params = JSONObject.parseObject(json);
                if (params == null) {
                    result.put("errMsg", "params is null");
                    return result;
                }

                JSONArray jsApiList = params.getJSONArray("jsApiList");
                // An empty list reports the same message as null params; for example,
                // {"jsApiList":["toast","foo"]} yields {"checkResult":{"toast":true,"foo":false}}.
                if (jsApiList == null || jsApiList.size() == 0) {
                    result.put("errMsg", "params is null");
                    return result;
                }

                result.put("checkResult", buildCheckResult(jsApiList, supportedApis));
            } else {
                result.put("errMsg", "params is null");
            }

        } catch (Exception e) {
            result.put("errMsg", "params parse error");
        }

        return result;
    }

    private static JSONObject buildCheckResult(JSONArray jsApiList, Set<String> supportedApis) {
        JSONObject check = new JSONObject();
        for (int i = 0, size=jsApiList.size(); i < size; i++) {
            // Each element is cast to String, so a non-string entry throws and reaches the catch
            // in checkJsApiList; a repeated name simply overwrites its key with the same value.
            String api = (String)jsApiList.get(i);
            check.put(api, supportedApis.contains(api));
        }
        return check;
    }
}
