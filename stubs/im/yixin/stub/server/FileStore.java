/*
 * Stand-in backend: the object store that the NOS upload stand-in sends files to. An HTTP server
 * on loopback that keeps uploaded files in memory: PUT /<bucket>/<object> with a valid
 * x-nos-token header stores the body, GET /<bucket>/<object> gives it back; the backend puts its
 * own files there too (movie templates, music and pages), and tests the web pages the app opens.
 * It also takes the app's feedback: POST /from_client keeps the JSON body.
 */
package im.yixin.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory file store served over HTTP on 127.0.0.1.
 */
public class FileStore {

    /** System property the upload stand-in reads for its host (host:port). */
    private static final String HOST_PROPERTY = "nos.upload.host";

    private static final String DEFAULT_TYPE = "application/octet-stream";

    private final HttpServer server;

    private final Set<String> validTokens;

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    private final List<String> feedbacks = new CopyOnWriteArrayList<>();

    private static class StoredFile {
        final byte[] data;
        final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private FileStore(HttpServer server, Set<String> validTokens) {
        this.server = server;
        this.validTokens = validTokens;
    }

    /**
     * Starts the store on a free port of 127.0.0.1 and points the system property
     * {@code nos.upload.host} at it. {@code validTokens} is read on every upload, not copied, so
     * tokens added later are accepted; pass a thread-safe set if it changes.
     */
    public static FileStore start(Set<String> validTokens) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final FileStore store = new FileStore(server, validTokens);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    store.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.createContext("/from_client", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        store.feedbacks.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                        exchange.sendResponseHeaders(200, -1);
                    } else {
                        exchange.sendResponseHeaders(405, -1);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        System.setProperty(HOST_PROPERTY, "127.0.0.1:" + store.getPort());
        return store;
    }

    /**
     * Returns the port the store listens on.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops the store and clears {@code nos.upload.host} if it still points here.
     */
    public void stop() {
        String host = "127.0.0.1:" + getPort();
        server.stop(0);
        if (host.equals(System.getProperty(HOST_PROPERTY))) {
            System.clearProperty(HOST_PROPERTY);
        }
    }

    /**
     * Returns the bytes stored under {@code bucket}/{@code object}, or null if there are none.
     */
    public byte[] get(String bucket, String object) {
        StoredFile file = files.get(bucket + "/" + object);
        return file == null ? null : file.data;
    }

    /**
     * Stores a file under {@code bucket}/{@code object} as an upload would, so GET serves it.
     */
    public void put(String bucket, String object, byte[] data, String contentType) {
        files.put(bucket + "/" + object, new StoredFile(data, contentType));
    }

    /**
     * Removes the file stored under {@code bucket}/{@code object}.
     */
    public void remove(String bucket, String object) {
        files.remove(bucket + "/" + object);
    }

    /**
     * The feedback bodies posted to /from_client so far, oldest first.
     */
    public List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The key is the path without its leading slash: <bucket>/<object>.
        String key = exchange.getRequestURI().getPath().substring(1);
        int slash = key.indexOf('/');
        if (slash <= 0 || slash == key.length() - 1) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            String token = exchange.getRequestHeaders().getFirst("x-nos-token");
            if (token == null || !validTokens.contains(token)) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            files.put(key, new StoredFile(readAll(exchange.getRequestBody()), type == null ? DEFAULT_TYPE : type));
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(method)) {
            StoredFile file = files.get(key);
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", file.contentType);
            exchange.sendResponseHeaders(200, file.data.length == 0 ? -1 : file.data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file.data);
            out.close();
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
