/*
 * Stand-in for the YX SDK: a blocking HTTP GET.
 */
package im.yixin.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class SDKHttpUtils {

    private static final SDKHttpUtils instance = new SDKHttpUtils();

    private SDKHttpUtils() {
    }

    public static SDKHttpUtils getInstance() {
        return instance;
    }

    /**
     * The body of the reply to a GET of the URL, with the given headers (may be null), on the
     * calling thread.
     */
    public String get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
