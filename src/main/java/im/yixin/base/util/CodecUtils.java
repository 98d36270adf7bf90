package im.yixin.base.util;

import android.util.Base64;

/**
 * Text codec for binary data: Base64 on a single line.
 */
public class CodecUtils {

    /**
     * @return the Base64 text of the bytes
     * @see #decode(String)
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The inverse of {@link #encode(byte[])}.
     *
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
