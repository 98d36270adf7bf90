package im.yixin.util.file;

import java.nio.charset.Charset;

/**
 * File names from URLs, and the password encoding the server expects.
 */
public class FileNameUtils {

    /**
     * The last path segment of a URL, without its query or fragment. For example
     * "http://host/movie/a.mp4?x=1" gives "a.mp4"; a URL ending in '/' gives "".
     */
    public static String getFileName(String url) {
        String path = url;
        int end = path.indexOf('#');
        if (end != -1) {
            path = path.substring(0, end);
        }
        end = path.indexOf('?');
        if (end != -1) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The password bytes sent at login and at password change: the UTF-8 bytes of the password.
     * Login and password change must send the same bytes, so both go through this method. Both
     * callers pass false for the flag, and the flag does not change the bytes.
     */
    public static byte[] getBytes(String password, boolean flag) {
        return password.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Same as {@link #getBytes(String, boolean)}.
     */
    public static byte[] encode(String password, boolean flag) {
        return getBytes(password, flag);
    }
}
