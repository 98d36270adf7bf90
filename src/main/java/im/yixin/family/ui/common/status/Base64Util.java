/*
 * Encodes bytes as Base64 text, either from an array or from a file read whole into memory. encode
 * walks the input three bytes at a time, writing four alphabet characters per group and a space
 * after every 15 groups. It then pads a one- or two-byte tail with '='. encodeFileBase64 passes
 * the file's whole content to encode and returns an empty string if reading fails.
 */
package im.yixin.family.ui.common.status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Base64Util {
    /**
     * Indexed by a 6-bit value from 0 to 63.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] octetString) {
        int bits24;
        int bits6;

        // This is only a starting capacity; StringBuilder grows past it as needed.
        StringBuilder out = new StringBuilder(octetString.length * 3 / 2);
        int i = 0;

        int count = 0;
        // Each pass packs three bytes into 24 bits, and & 0xFF stops negative bytes from
        // sign-extending; for example, 0x4D 0x61 0x6E give 0x4D616E, which splits into 19, 22, 5
        // and 46.
        for ( ; i + 3 <= octetString.length; i += 3) {
            bits24 = (octetString[i] & 0xFF) << 16;
            bits24 |= (octetString[i+1] & 0xFF) << 8;
            bits24 |= (octetString[i+2] & 0xFF);

            bits6 = (bits24 & 0x00FC0000) >> 18;
            out.append(ALPHABET[bits6]);
            bits6 = (bits24 & 0x0003F000) >> 12;
            out.append(ALPHABET[bits6]);
            bits6 = (bits24 & 0x00000FC0) >> 6;
            out.append(ALPHABET[bits6]);
            bits6 = (bits24 & 0x0000003F);
            out.append(ALPHABET[bits6]);
            count ++;

            // 每15组插入一个空格
            if (count > 14) {
                out.append(' ');
                count = 0;
            }
        }


        // Two leftover bytes give 16 bits, enough for three characters plus one '='.
        if (i + 2 == octetString.length) {
            // store the octets
            bits24 = (octetString[i] & 0xFF) << 16;
            bits24 |= (octetString[i + 1] & 0xFF) << 8;

            bits6 = (bits24 & 0x00FC0000) >> 18;
            out.append(ALPHABET[bits6]);
            bits6 = (bits24 & 0x0003F000) >> 12;
            out.append(ALPHABET[bits6]);
            bits6 = (bits24 & 0x00000FC0) >> 6;
            out.append(ALPHABET[bits6]);
            out.append('=');
        } else if (i + 1 == octetString.length) {
            // store the octets
            bits24 = (octetString[i] & 0xFF) << 16;

            // One leftover byte gives two characters and two '='; empty input returns an empty
            // string.
            bits6 = (bits24 & 0x00FC0000) >> 18;
            out.append(ALPHABET[bits6]);
            bits6 = (bits24 & 0x0003F000) >> 12;
            out.append(ALPHABET[bits6]);
            out.append('=');
            out.append('=');
        }
        return out.toString();
    }

    /**
     * 将文件以Base64格式编码
     */
    public static String encodeFileBase64(String path){
        InputStream is = null;
        ByteArrayOutputStream bout = null;
        // Stays empty if the file is missing or a read fails, since exceptions are only printed.
        String result = "";
        try {
            is = new FileInputStream(new File(path));
            bout = new ByteArrayOutputStream();

            // Reads in 4 KB chunks until read returns -1 and keeps all of it in memory before
            // encoding.
            byte[] buffer = new byte[4096];
            int rc = 0;
            while ((rc = is.read(buffer)) != -1) {
                bout.write(buffer, 0, rc);
            }
            byte[] msg = bout.toByteArray();
            result = encode(msg);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
