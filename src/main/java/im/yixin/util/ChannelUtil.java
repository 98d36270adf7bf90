/*
 * Reads the "name" key from the asset properties file "channel/info" as an integer channel id,
 * returning null when it is absent, empty or not a number.
 */
package im.yixin.util;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtil {

	/**
	 * 获取渠道ID号
	 */
    public static Integer getChannelId(final Context context) {
        String id = AssetProperties.getProperty(context, "channel/info", "name");
        Integer iid = null;
        if(!TextUtils.isEmpty(id))
        	try {
        		iid = Integer.parseInt(id);
        	} catch (Throwable e) {
        		e.printStackTrace();
        	}
        return iid;
    }
}
