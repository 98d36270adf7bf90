/*
 * A lazily built static map from ShareChannel to one platform instance per channel, filled on the
 * first call to either getter using the application context. getPlatform returns null for a
 * channel with no entry. getAllPlatforms returns, in insertion order, the platforms whose channel
 * supports sharing.
 */
package im.yixin.family.ui.third.share;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import im.yixin.app.AppDelegate;
import im.yixin.family.ui.third.sms.SmsChannel;
import im.yixin.family.ui.third.wechat.WechatChannel;
import im.yixin.family.ui.third.yixin.YixinPlatform;

import java.util.LinkedHashMap;

/**
 * 管理所有ThirdPlatform
 */
public class PlatformRegistry {


    private static LinkedHashMap<ShareChannel, ThirdPlatform> platforms;

    public static ThirdPlatform getPlatform(ShareChannel channel) {
        if (platforms == null) {
            initPlatforms();
        }
        return platforms.get(channel);
    }

    private static void initPlatforms() {
        // A LinkedHashMap keeps insertion order, so getAllPlatforms lists platforms in the order
        // of these puts.
        platforms = new LinkedHashMap<>();

        platforms.put(ShareChannel.WECHAT, new WechatChannel(AppDelegate.getAppContext()));
        platforms.put(ShareChannel.YIXIN, new YixinPlatform(AppDelegate.getAppContext()));
        platforms.put(ShareChannel.SMS, new SmsChannel(AppDelegate.getAppContext()));
    }

    public static ThirdPlatform[] getAllPlatforms() {
        if (platforms == null) {
            initPlatforms();
        }

        // Iterators.filter keeps only non-null platforms whose channel supports sharing, and
        // toArray copies them into a ThirdPlatform array. The raw Predicate is why apply takes
        // Object and casts.
        return Iterators.toArray(Iterators.filter(platforms.values().iterator(), new Predicate() {
            @Override
            public boolean apply(Object platform) {
                return isShareable((ThirdPlatform) platform);
            }

            public boolean isShareable(ThirdPlatform platform) {
                return platform != null && platform.getChannel().isShareSupported();
            }
        }), ThirdPlatform.class);
    }
}
