/*
 * Downloads one URL to a file with OkHttp and reports its lifecycle to a listener. Network
 * callbacks run off the Handler's thread, so each event is posted as a Message through the
 * DownloadListener methods this class itself implements. handleMessage then forwards each event to
 * the listener on the thread whose looper the Handler was created on. A static flag lets only one
 * download run at a time across all instances; start claims it, and it is cleared when a finish or
 * failure message is handled.
 */
package im.yixin.family.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.util.ByteArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader extends Handler implements DownloadListener {
    /**
     * Static, so it is shared by every FileDownloader; it is cleared only on the handler thread,
     * after the final message is dispatched.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    private String url;
    private File targetFile;
    private DownloadListener listener;

    public FileDownloader(String url, File target, DownloadListener listener) {
        this.url = url;
        this.targetFile = target;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes other than the four known ones are ignored.
        switch (msg.what) {
            case MsgCodes.START:
                dispatchStart();
                break;
            case MsgCodes.PROGRESS:
                dispatchProgress(msg.getData());
                break;
            case MsgCodes.FINISH:
                dispatchFinish();
                break;
            case MsgCodes.FAILURE:
                dispatchFailure();
        }
    }

    private void dispatchProgress(Bundle data) {
        if (listener != null && data != null) {
            listener.onProgress(data.getLong(Key.READ), data.getLong(Key.LENGTH));
        }
    }

    private void dispatchStart() {
        downloading.set(true);
        if (listener != null) {
            listener.onStart();
        }
    }

    private void dispatchFinish() {
        downloading.set(false);
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void dispatchFailure() {
        downloading.set(false);
        if (listener != null) {
            listener.onFailed();
        }
    }

    public void start() {
        // getAndSet claims the flag atomically, so a second start while a download is running does
        // nothing and gets no callbacks.
        if (!downloading.getAndSet(true)) {
            executeRequest();
        }
    }

    private void executeRequest() {
        Request request = new Request.Builder()
            .url(url)
            .build();
        OkHttpClient client = new OkHttpClient();
        // START is posted before the request is queued, so onStart reaches the listener before any
        // progress or result.
        onStart();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                InputStream is = null;
                FileOutputStream out = null;
                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        onFailed();
                        return;
                    }
                    out = new FileOutputStream(targetFile);
                    byte[] buf = ByteArrayPool.obtain(2048);
                    int len;
                    long current = 0;
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed to onProgress unchanged.
                    long totalSize = response.body().contentLength();
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        out.write(buf, 0, len);
                        // One PROGRESS message per read, carrying cumulative bytes: a 5000-byte
                        // body read in full 2048-byte chunks reports 2048, 4096, then 5000.
                        onProgress(current, totalSize);
                    }
                    out.flush();
                    onFinish();
                    ByteArrayPool.release(buf);
                } catch (Exception e) {
                    onFailed();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {
        // The progress values travel in the message's Bundle and are read back under the same keys
        // in dispatchProgress.
        Message msg = createMessage(MsgCodes.PROGRESS);
        Bundle data = new Bundle();
        data.putLong(Key.READ, bytesRead);
        data.putLong(Key.LENGTH, contentLength);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    public void onStart() {
        sendMessage(createMessage(MsgCodes.START));
    }

    @Override
    public void onFinish() {
        sendMessage(createMessage(MsgCodes.FINISH));
    }

    @Override
    public void onFailed() {
        sendMessage(createMessage(MsgCodes.FAILURE));
    }

    private Message createMessage(int code) {
        Message msg = Message.obtain();
        msg.what = code;
        return msg;
    }

    private static final class MsgCodes {
        public static final int START = 16;
        public static final int PROGRESS = 17;
        public static final int FINISH = 18;
        public static final int FAILURE = 19;
    }

    private static final class Key {
        public static final String READ = "bytesRead";
        public static final String LENGTH = "contentLength";
    }
}
