/*
 * Builds the link used to share a feed item, and reads the shared feed and family back out of a
 * link's query parameters. Both sides use the parameter names shareUid, shareFamilyId and
 * shareFeedId.
 */
package im.yixin.family.share;

import android.net.Uri;

import im.yixin.base.util.StringUtils;
import im.yixin.family.links.UrlConfig;

import java.util.Map;

public class ShareUtil {
    public static String buildShareUrl(String familyId, long feedId, String shareUid) {
        Uri uri = Uri.parse(UrlConfig.getFeedShareUrl());
        // When the configured share URL parses to null, no link is built and null is returned.
        if (uri == null) {
            return null;
        } else {
            return uri.buildUpon()
                    .appendQueryParameter("shareUid", shareUid)
                    .appendQueryParameter("shareFamilyId", familyId)
                    .appendQueryParameter("shareFeedId", String.valueOf(feedId))
                    .build().toString();
        }
    }

    public static long getShareFeedId(Map<String, String> queryParameters) {
        String string = queryParameters.get("shareFeedId");
        // The feed id was written as a decimal string, so it is converted back to a long here.
        return StringUtils.toLong(string);
    }

    public static String getShareFamilyId(Map<String, String> queryParameters) {
        return queryParameters.get("shareFamilyId");
    }
}
