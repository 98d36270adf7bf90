/*
 * Writes AppInfo's version code as a decimal string under fm-version; for example, code 120
 * becomes "120".
 */
package im.yixin.family.proto.headers;

import android.content.Context;

import im.yixin.family.info.AppInfo;

import io.grpc.Metadata;

/**
 * 客户端版本请求头
 */
public class VersionHeader {

    /**
     * 写入版本号
     *
     * @param headers 请求头
     */
    public static void putVersion(Metadata headers, Context context) {
        headers.put(HeaderKeys.version, String.valueOf(AppInfo.getVersionCode()));
    }

}
