/*
 * Hashes bytes with MD5 and writes the 16-byte digest as lower-case hex, two digits per byte, high
 * nibble first.
 */
package im.yixin.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public final class MD5 {

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String getMessageDigest(byte[] buffer) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] md = digest.digest(buffer);
        StringBuilder sb = new StringBuilder(md.length * 2);
        for (byte b : md) {
            // The & 0xf drops the sign bits the shift carries in; byte 0xA7 (-89) gives a, then 7.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
