/*
 * Static helpers: two entry points that forward to UpgradeManager, and the two checks
 * ApkDownloader applies to an APK file. The MD5 check hashes the file and compares the hex digest
 * with the expected value. The signature check passes when the file shares at least one signing
 * certificate with the installed app. Either check logs when it fails.
 */
package im.yixin.family.upgrade;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import im.yixin.util.PackageUtil;
import im.yixin.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Set;

public class UpgradeHelper {

    static public void checkUpgrade(Context context) {
        UpgradeManager.getInstance().checkUpgrade(context);
    }

    static public void checkUpgradeFromActivity(Context context) {
        UpgradeManager.getInstance().checkUpgradeFromActivity(context);
    }

    /**
     * 判断一个文件是否已经存在,并且这个文件的md5值是否匹配
     *
     * @param hashValue 文件的md5值
     * @param file
     * @return true 说明文件已经存在并且可用
     */
    public static boolean verifyMd5(String hashValue, File file) {
        // An empty expected hash fails at once. The comparison ignores case, so a lowercase
        // expected value matches toHex's uppercase output. If computeMd5 fails it returns null,
        // and the comparison is false.
        boolean result = !TextUtils.isEmpty(hashValue) && file != null && file.exists()
                && hashValue.equalsIgnoreCase(computeMd5(file));
        if (!result) {
            Logger.d("UpgradeHelper", "check md5 -> false");
        }
        return result;
    }

    /**
     * 计算文件的md5值
     *
     * @param file
     * @return
     */
    private static String computeMd5(File file) {
        try {
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(file));
            MessageDigest md5er = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                md5er.update(buffer, 0, read);
            }

            in.close();
            // An MD5 digest is 16 bytes, so the result is 32 hex characters.
            return toHex(md5er.digest());

        } catch (Exception e) {
            Logger.d("UpgradeHelper", "md5sum error :" + e.getMessage());
            return null;
        }
    }

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 转换字节数组到16进制数表示的字符串.
     */
    private static String toHex(byte[] ib) {
        // Two characters per byte. Masking before the shift avoids sign extension: byte -1 gives
        // (0xFF & 0xF0) >>> 4 = 15 and 0xFF & 0x0F = 15, so "FF".
        char[] buf = new char[ib.length * 2];
        int j = 0;
        for (int i = 0; i < ib.length; i++) {
            buf[j++] = HEX_DIGITS[(ib[i] & 0xF0) >>> 4];
            buf[j++] = HEX_DIGITS[ib[i] & 0x0F];
        }
        return new String(buf);
    }

    /**
     * 验证一个文件的签名是否是合法的签名
     *
     * @param context
     * @param file
     * @return true 合法的apk,false 非法的apk
     */
    public static boolean verifySignature(Context context, File file) {
        boolean result = false;
        if (file != null) {

            // One shared certificate is enough. An empty set on either side leaves the result
            // false.
            Set<Signature> signatureCurrApp = PackageUtil.getSignatures(file);
            Set<Signature> signatureInstalled = PackageUtil.getInstalledSignatures(context);

            // The labelled break leaves both loops at the first match.
            outer:
            for (Signature newSign : signatureCurrApp) {
                for (Signature oldSign : signatureInstalled) {
                    if (newSign.equals(oldSign)) {
                        result = true;
                        break outer;
                    }
                }
            }
        }
        if (!result) {
            Logger.d("UpgradeHelper", "check signature -> false");
        }
        return result;
    }
}
