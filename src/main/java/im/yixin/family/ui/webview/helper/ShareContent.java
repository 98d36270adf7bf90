/*
 * Turns a JSON parameter string from a web page into a title, description, image URL and link,
 * then launches a web-page share to the given scene and channel. shareType 0 reads keys specific
 * to the scene and channel, 1 reads the common keys, and any other value reads nothing. JSON that
 * fails to parse sends no share. The fields live on the instance, so keys that are not read keep
 * values from earlier calls, or null on the first call.
 */
package im.yixin.family.ui.webview.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.family.ui.common.status.JsonUtil;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share2.ShareLauncher;
import im.yixin.family.ui.third.share2.ShareScene;
import im.yixin.family.ui.third.share2.WebPageContent;

public class ShareContent {

    private String title = null;
    private String description = null;
    private String imageUrl = null;
    private String dataUrl = null;


    public void share(int shareType, String params, ShareScene sceneType, ShareChannel channel) {
        // 分享对象
        JSONObject jsonObject = JsonUtil.parseJsonObject(params);
        if (jsonObject != null) {
            populateByType(shareType, jsonObject, sceneType, channel);
            sendShare(sceneType, channel);
        }
    }

    private void populateByType(int shareType, JSONObject jsonObject, ShareScene sceneType, ShareChannel channel) {
        switch (shareType) {
            case 0:
                readPlatformFields(jsonObject, sceneType, channel);
                break;
            case 1:
                readBasicFields(jsonObject);
                break;
        }
    }

    private void readBasicFields(JSONObject jsonObject) {
        title = jsonObject.getString("title");
        description = jsonObject.getString("desc");
        imageUrl = jsonObject.getString("imgUrl");
        dataUrl = jsonObject.getString("dataUrl");

        // An empty or missing "dataUrl" falls back to "link"; for example,
        // {"title":"A","link":"L"} ends with dataUrl "L".
        if (TextUtils.isEmpty(dataUrl)) {
            dataUrl = jsonObject.getString("link");
        }
    }

    private void readPlatformFields(JSONObject jsonObject, ShareScene sceneType, ShareChannel channel) {
        // SESSION reads the f-prefixed keys plus sendFriendLink and TIMELINE reads the t-prefixed
        // keys plus timeLineLink; only WECHAT and YIXIN fill the fields, and other channels leave
        // them unchanged.
        switch (sceneType) {
        case SESSION:
            switch (channel) {
                case WECHAT:
                case YIXIN:
                    title = jsonObject.getString("fTitle");
                    description = jsonObject.getString("fContent");
                    dataUrl = jsonObject.getString("sendFriendLink");
                    // containsKey is checked instead of the value, so a present but null "fImgUrl"
                    // still wins over "imgUrl".
                    if (jsonObject.containsKey("fImgUrl")) {
                        imageUrl = jsonObject.getString("fImgUrl");
                    } else {
                        imageUrl = jsonObject.getString("imgUrl");
                    }
                    break;
            }
            break;
        case TIMELINE:
            switch (channel) {
                case WECHAT:
                case YIXIN:
                    title = jsonObject.getString("tTitle");
                    description = jsonObject.getString("tContent");
                    dataUrl = jsonObject.getString("timeLineLink");
                    if (jsonObject.containsKey("tImgUrl")) {
                        imageUrl = jsonObject.getString("tImgUrl");
                    } else {
                        imageUrl = jsonObject.getString("imgUrl");
                    }
                    break;
            }
            break;
        }
    }

    private void sendShare(ShareScene sceneType, ShareChannel channel) {
        // 准备分享内容
        WebPageContent webPageData = ShareLauncher.createWebPageData();
        // Null fields are passed to the builder as they are.
        webPageData.setUrl(dataUrl).setTitle(title).setDescription(description).setThumbUrl(imageUrl);

        // 执行分享
        webPageData.setScene(sceneType).shareTo(channel);
    }

}
