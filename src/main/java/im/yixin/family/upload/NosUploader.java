/*
 * Uploads files to NOS through the WanAccelerator SDK, using upload tokens fetched ahead of time.
 * Tokens sit in a pool that onEvent fills when the session's token service answers. pollToken
 * takes the first token and asks for more once 50 or fewer remain, and the fetching flag lets one
 * request run at a time. uploadAsync binds a token to a WanNOSObject and starts an SDK task. Its
 * UploadTaskCallback passes progress and results to the listener, and the task stays in callbacks
 * and executors until the callback finishes. upload wraps this in a blocking loop of up to three
 * attempts, while startUpload returns without waiting.
 */
package im.yixin.family.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.Util;

import im.yixin.app.AppDelegate;
import im.yixin.util.log.Logger;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.event.NosTokenEvent;
import im.yixin.family.protobuf.Nos;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NosUploader implements YXFEventManager.Listener {

    private final static String TAG = NosUploader.class.getName();

    /**
     * Host of the uploaded files' URLs.
     */
    public static String host = "nos.netease.com";

    private volatile static NosUploader instance;

    private Context context;

    /**
     * Task ids start at 0 and grow by one for each task the SDK accepts.
     */
    private AtomicInteger taskIdCounter;

    /**
     * Task id to its file and listener; entries are removed by UploadTaskCallback.cleanup.
     */
    private Map<Integer, Pair<UploadInfo, UploadListener>> callbacks;

    /**
     * Keyed by UploadInfo equality, so a second upload of the same path and content type replaces
     * the first entry.
     */
    private Map<UploadInfo, Pair<UploadTaskCallback, UploadTaskExecutor>> executors;

    /**
     * The Vector's own lock lets pollToken check the size and remove the head in one step against
     * other callers.
     */
    private List<Nos.NosTokenInfo> tokens;

    /**
     * True from when a token fetch is sent until onEvent sees its reply, success or error.
     */
    private AtomicBoolean fetching;

    public static NosUploader getInstance() {
        if (instance == null) {
            synchronized (NosUploader.class) {
                if (instance == null) {
                    instance = new NosUploader();
                }
            }
        }
        return instance;
    }

    private NosUploader() {
        this.taskIdCounter = new AtomicInteger(0);
        this.callbacks = new ConcurrentHashMap<>();
        this.executors = new ConcurrentHashMap<>();
        this.tokens = new Vector<>();
        this.fetching = new AtomicBoolean(false);
        this.context = AppDelegate.getAppContext();

        AcceleratorConf conf = new AcceleratorConf();
        conf.setMonitorThread(true);
        WanAccelerator.setConf(conf);

        // Registering makes token replies reach onEvent; without it fetching would never be
        // cleared.
        YXFEventManager.getInstance().register(this);
    }

    private int nextTaskId() {
        return taskIdCounter.getAndIncrement();
    }

    /**
     * Does nothing without a session; while a fetch is outstanding, compareAndSet fails and no
     * second fetch is sent.
     */
    public void requestTokens() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session != null) {
            if (fetching.compareAndSet(false, true)) {
                session.getNosTokenService().fetchNosToken();
            }
        }
    }

    private Nos.NosTokenInfo pollToken() {
        // Refills early: with 50 tokens left, taking one also asks for more; with 51 it does not.
        if (tokens.size() <= 50) {
            requestTokens();
        }

        synchronized (tokens) {
            if (tokens.size() == 0) {
                return null;
            }

            return tokens.remove(0);
        }
    }

    /**
     * Blocks the calling thread. Each attempt takes a fresh token, and the caller's listener hears
     * every attempt, so it may get onFailure before a later onSuccess. The result reports failure
     * after three failed attempts or on interrupt, and a missing file throws out of the loop.
     */
    public UploadResult upload(UploadInfo uploadInfo, UploadListener listener) throws FileNotFoundException {
        UploadResult result = null;
        for (int i = 0; i < 3; i++) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Becomes true once the attempt has ended; when that already happened inside
            // uploadAsync, e.g. no token, the loop must not wait on the latch.
            final AtomicBoolean status = new AtomicBoolean(false);
            final UploadResult attemptResult = new UploadResult();
            uploadAsync(uploadInfo, new UploadListener() {
                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onStart();
                    }
                    // An SDK start means the attempt is still running, so the result is waited for
                    // on the latch.
                    status.set(false);
                }

                @Override
                public void onProgress(long uploaded, long total) {
                    if (listener != null) {
                        listener.onProgress(uploaded, total);
                    }
                }

                @Override
                public void onSuccess(String url) {
                    if (listener != null) {
                        listener.onSuccess(url);
                    }
                    attemptResult.setSuccess(true);
                    attemptResult.setUrl(url);
                    release();
                }

                @Override
                public void onFailure() {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    attemptResult.setSuccess(false);
                    release();
                }

                @Override
                public void onCanceled() {
                    if (listener != null) {
                        listener.onCanceled();
                    }
                    attemptResult.setSuccess(false);
                    release();
                }

                private void release() {
                    status.set(true);
                    countDownLatch.countDown();
                }
            });

            if (status.get()) {
                if (attemptResult.isSuccess()) {
                    result = attemptResult;
                    break;
                }
                // An attempt that found the pool empty waits for the tokens it asked for, so the
                // next attempt can use them.
                while (fetching.get() && tokens.isEmpty()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                try {
                    // Released by onSuccess, onFailure or onCanceled of this attempt's listener.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that catching the exception cleared, then gives
                    // up on further attempts.
                    Thread.currentThread().interrupt();
                    break;
                }
                if (attemptResult.isSuccess()) {
                    result = attemptResult;
                    break;
                }
            }
        }
        if (result == null) {
            result = new UploadResult();
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * Returns the task id, or -1 after calling onFailure when the path is empty, no token is left,
     * or the SDK rejects or doesn't start the task; a missing file throws instead.
     */
    private int uploadAsync(UploadInfo uploadInfo, UploadListener listener) throws FileNotFoundException {
        if (!checkFile(uploadInfo)) {
            listener.onFailure();
            return -1;
        }

        Nos.NosTokenInfo info = pollToken();
        if (info == null) {
            Logger.error(TAG, "no token");
            listener.onFailure();
            return -1;
        }
        WanNOSObject object = new WanNOSObject();
        object.setNosBucketName(info.getBucketName());
        object.setNosObjectName(info.getObjectName());
        object.setUploadToken(info.getToken());
        object.setContentType(uploadInfo.getContentType());
        // The URL is built from the token before any data is sent, and the callback reports it on
        // success.
        UploadTaskCallback callback = new UploadTaskCallback(context, buildUrl(info), uploadInfo, listener);
        String filePath = uploadInfo.getFilePath();
        File file = new File(filePath);
        // Saved context for this path, written by onUploadContextCreate and set to "" on success,
        // and passed back to the SDK.
        String uploadContext = Util.getData(context, filePath);
        UploadTaskExecutor executor;
        try {
            executor = WanAccelerator.putFileByHttp(context, file, filePath, uploadContext, object, callback);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            listener.onFailure();
            return -1;
        }
        if (executor == null) {
            listener.onFailure();
            return -1;
        }

        int taskId = nextTaskId();
        callback.taskIds.add(taskId);
        callbacks.put(taskId, new Pair<UploadInfo, UploadListener>(uploadInfo, listener));
        executors.put(uploadInfo, new Pair<UploadTaskCallback, UploadTaskExecutor>(callback, executor));
        // The SDK may finish before these entries are added; its cleanup then found nothing, so
        // cleanup runs again to remove them.
        if (callback.finished) {
            callback.cleanup();
        }

        return taskId;
    }

    /**
     * A missing file gives -1 here without any listener call.
     */
    public int startUpload(UploadInfo uploadInfo, UploadListener listener) {
        int taskId = -1;
        try {
            taskId = uploadAsync(uploadInfo, listener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return taskId;
    }

    private boolean checkFile(UploadInfo uploadInfo) throws FileNotFoundException {
        // Null info or an empty path gives false; an existing file true; otherwise
        // FileNotFoundException.
        if (uploadInfo == null || TextUtils.isEmpty(uploadInfo.getFilePath())) {
            return false;
        }
        File file = new File(uploadInfo.getFilePath());
        if (!file.exists()) {
            throw new FileNotFoundException(uploadInfo.getFilePath());
        }
        return true;
    }

    @Override
    public void onEvent(YXFEvent event) {
        int code = event.getCode();
        // response to a NOS token request
        if (code == -2147221503) {
            NosTokenEvent notifyEvent = (NosTokenEvent) event;
            if (notifyEvent.hasCause()) {
                Logger.error(TAG, notifyEvent.getErrorCode() + "#" + notifyEvent.getErrorMessage());
            } else {
                Nos.GetNosTokenResponse response = notifyEvent.getTokenResponse();
                // Adds the new tokens to the end of the pool; an error reply adds none.
                tokens.addAll(response.getTokensList());
            }
            // Cleared on both outcomes, so the next pollToken can ask again.
            fetching.set(false);
        }
    }

    private static String buildUrl(Nos.NosTokenInfo info) {
        return "http://" + host + "/" + info.getBucketName() + "/" + info.getObjectName();
    }

    /**
     * One per SDK task; it relays SDK events to its listeners and removes the task's map entries
     * once a final event arrives.
     */
    private class UploadTaskCallback implements Callback {

        /**
         * Listeners are held softly: one the collector clears is skipped in later events.
         */
        private List<SoftReference<UploadListener>> listeners;

        /**
         * Ids whose callbacks entries cleanup removes.
         */
        private List<Integer> taskIds;

        /**
         * Volatile so uploadAsync, on its own thread, sees that finish already ran.
         */
        private volatile boolean finished;

        private String url;

        private Context context;

        private UploadInfo info;

        public UploadTaskCallback(Context context, String url, UploadInfo info, UploadListener listener) {
            this.listeners = new Vector<>(1);
            this.taskIds = new Vector<>(1);
            this.context = context;
            this.url = url;
            this.info = info;

            addListener(listener);
        }

        public void addListener(UploadListener listener) {
            this.listeners.add(new SoftReference<UploadListener>(listener));
        }

        @Override
        public void onUploadContextCreate(Object fileParam, String key, String uploadContext) {
            // Stores the SDK's upload context under the file's string form, the key uploadAsync
            // reads back.
            Util.setData(context, fileParam.toString(), uploadContext);
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onProcess(Object fileParam, long uploadSize, long totalSize) {
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onProgress(uploadSize, totalSize);
                }
            }
        }

        @Override
        public void onSuccess(CallRet ret) {
            if (ret.getFileParam() instanceof String) {
                // Resets the stored context so a later upload of this path begins with an empty
                // one.
                Util.setData(context, (String) ret.getFileParam(), "");
            }
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onSuccess(url);
                }
            }
            finish();
        }

        @Override
        public void onFailure(CallRet ret) {
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onFailure();
                }
            }
            finish();
        }

        @Override
        public void onCanceled(CallRet ret) {
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onCanceled();
                }
            }
            finish();
        }

        private void finish() {
            // Marks the task done before cleanup, so uploadAsync knows to repeat cleanup for
            // entries it adds late.
            finished = true;
            cleanup();
        }

        private void cleanup() {
            int taskId;
            for (Integer id : taskIds) {
                taskId = id.intValue();
                callbacks.remove(taskId);
            }
            // Removes whatever entry is stored for an equal UploadInfo, even one put there by a
            // newer task for the same file.
            executors.remove(info);
        }
    }
}
