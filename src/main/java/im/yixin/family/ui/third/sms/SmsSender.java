/*
 * Opens an SMS draft in whichever app handles smsto: links, with the number and body filled in, so
 * the user sends it from that app.
 */
package im.yixin.family.ui.third.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import im.yixin.app.AppDelegate;
import im.yixin.base.util.StringUtils;
import im.yixin.util.ToastUtils;

/**
 * 通过短信组件发送
 * 
 */

public class SmsSender {

    /**
     * 发送内容
     */
    public void send(String content, String phone) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.putExtra("address", phone);
        sendIntent.putExtra("sms_body", content);
        Uri uri = Uri.parse("smsto:" + StringUtils.nullToEmpty(phone));
        sendIntent.setData(uri);
        // Any failure to start the activity, such as no app handling the intent, shows a toast and
        // is not rethrown.
        try {
            Context ctx = AppDelegate.getAppContext();
            // The application context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(sendIntent);
        } catch (Throwable e) {
            ToastUtils.show(AppDelegate.getAppContext(), "启动短信失败");
        }
    }

}
