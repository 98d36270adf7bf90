/*
 * Reads an installed package's signing certificates through PackageManager and turns them into one
 * digest line each. It also encrypts text with AES in CBC mode with PKCS5 padding and returns the
 * result as Base64. getSign builds on getSignature, which turns every lookup failure into null;
 * encrypt stands alone.
 */
package im.yixin.algorithm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名辅助工具
 */
public final class SignatureUtil {
    /**
     * Returns null when the package name is null or empty, when any exception is thrown (for
     * example, the package is not installed), or when PackageManager returns no info.
     */
    public static Signature[] getSignature(Context context, String packageName) {
        Signature[] signatures = null;
        if (packageName == null || packageName.length() == 0) {
            return signatures;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return signatures;
            }
        } catch (Exception e) {
            return signatures;
        }
        signatures = packageInfo.signatures;
        return signatures;
    }

    /**
     * 获取应用程序签名的的正式签名
     */
    public static String getSign(Context context, String packageName) {
        StringBuilder builder = new StringBuilder();
        Signature[] signatures = getSignature(context, packageName);

        if (signatures != null && signatures.length != 0) {
            int i = 0, j = signatures.length;

            while (i < j) {
                // Each signature's bytes produce one digest followed by a newline, so two
                // signatures give two lines and no signatures give an empty string.
                builder.append(MD5.getMessageDigest(signatures[i].toByteArray()) + "\n");
                ++i;
            }
            return builder.toString();
        } else {
            return builder.toString();
        }
    }

    /**
     * 数据加密处理方法
     *
     * @param content 加密的字符串
     * @param key     加密密钥
     * @return 返回加密后的结果
     * @throws Exception 如果抛错,需要捕获并进行错误码处理
     */
    public static String encrypt(String content, String key) throws Exception {
        String encryptedTag = null;
        // Only a 16-character key is accepted, which for ASCII text gives 16 bytes, an AES-128
        // key; any other length, or a null key, returns null instead of throwing.
        if (key == null || key.length() != 16) {
            return encryptedTag;
        }
        byte[] raw = key.getBytes("UTF-8");
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); //$NON-NLS-1$
        // The IV comes from a constant string, so the same content and key always give the same
        // Base64 output.
        IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        encryptedTag = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        return encryptedTag;
    }
}
