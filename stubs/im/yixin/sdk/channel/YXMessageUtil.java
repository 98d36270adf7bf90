/*
 * Stand-in for the YX SDK: the checksum of a message sent between apps, an MD5 digest (hex) of
 * the content and the package name.
 */
package im.yixin.sdk.channel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class YXMessageUtil {

    private YXMessageUtil() {
    }

    public static String generateCheckSum(String content, String packageName) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((content + packageName).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
