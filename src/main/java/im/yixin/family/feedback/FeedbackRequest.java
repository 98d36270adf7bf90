/*
 * Sends one feedback submission. start zips the log folder through FeedbackUtil and, when a zip
 * file exists, uploads it with NosUploader, then posts a JSON object with the text, device,
 * account and, after a successful upload, the log URL. The post runs asynchronously on OkHttp. A
 * failed call or a non-2xx reply goes through retry, which sends again up to three times before
 * calling onError. A successful post tells the listener and then deletes the log folder's files.
 */
package im.yixin.family.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.util.NetworkUtils;
import im.yixin.util.PackageUtil;
import im.yixin.family.info.DeviceInfo;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.session.SessionManager;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadListener;

import java.io.File;
import java.io.IOException;

public class FeedbackRequest {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Filled by buildJson; put replaces an existing key, so a second build overwrites values
     * instead of adding duplicates.
     */
    JSONObject params = new JSONObject();
    Context context;
    String problem;
    FeedbackListener listener;
    /**
     * Counts resends made by retry; it is never reset, so the budget of three covers the whole
     * life of this request.
     */
    public int retryCount;
    /**
     * False in the shown constructor; sent as the "auto" field.
     */
    boolean auto = false;

    public FeedbackRequest(Context context, String problem, FeedbackListener listener) {
        this.context = context;
        this.problem = problem;
        this.listener = listener;
        this.auto = false;
    }

    private void putProblem() throws Exception {
        params.put("problem", problem);
    }

    private void putPlatform() throws Exception {
        params.put("platform", "android");
    }

    private void putNetType() throws Exception {
        String netType = NetworkUtils.getNetworkType(context);
        params.put("feedback_net_type", netType);
    }

    private void putOsVersion() throws Exception {
        // Wraps the model in brackets before the OS version, e.g. model X1 and version 9 give
        // "[X1]#9".
        String osVersion = "[" + DeviceInfo.getDeviceModel() + "]#" + DeviceInfo.getOsVersion();
        params.put("os_version", osVersion);
    }

    private void putAction() throws Exception {
        params.put("action", "feedback");
    }

    private void putType() throws Exception {
        params.put("type", "feedback");
    }

    private void putUid() throws Exception {
        params.put("uid", SessionManager.getInstance().getCurrentSession().getAccountId());
    }

    private void putContact() throws Exception {
        params.put("contact", SettingsHolder.getInstance().getLastAuthedMobile());
    }

    private void putVersion() throws Exception {
        params.put("ver", PackageUtil.getVersionCode(context));
    }


    private void putProduct() throws Exception {
        params.put("product", "xiaotuanyuan");
    }

    private void putLogUrl(String url) throws Exception {
        params.put("log_url", url);
    }

    private void putAuto() throws Exception {
        params.put("auto", auto);
    }

    /**
     * Fields that don't depend on the text or the upload; buildJson adds them before the problem
     * and the log URL.
     */
    private void putCommonFields() throws Exception {
        putPlatform();
        putAction();
        putType();
        putVersion();
        putProduct();
        putOsVersion();
        putNetType();
        putUid();
        putContact();
        putAuto();
    }

    private String buildJson(String url) throws Exception {
        putCommonFields();
        putProblem();
        // A null or empty url leaves "log_url" out of the body.
        if (!TextUtils.isEmpty(url)) {
            putLogUrl(url);
        }
        return params.toJSONString();
    }

    /**
     * Each call builds its own OkHttpClient and posts json to UrlConfig.getFromClientUrl(); the
     * callbacks run on OkHttp's worker thread, so listener calls made from them come off the main
     * thread.
     */
    public void send(final String json) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // OkHttp's own reconnect attempts on connection problems, separate from the resend
        // counting in retry.
        okHttpClient.setRetryOnConnectionFailure(true);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);

        Request request = new Request.Builder()
                .url(UrlConfig.getFromClientUrl())
                .post(requestBody)
                .build();

        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                retry(json);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // isSuccessful means a 2xx code; the logs are cleared only after the listener
                    // has heard of the success.
                    if (response.isSuccessful()) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        FeedbackUtil.clearLogs();
                    } else {
                        retry(json);
                    }
                } finally {
                    // Closes the body on every branch, including when retry or the listener
                    // throws.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Resends the same json: with retryCount 0, 1 and 2 it sends again and counts up, and at 3 it
     * calls onError, so at most four posts are made.
     */
    private void retry(String json) {
        if (retryCount < 3) {
            send(json);
            retryCount++;
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Public entry point; send is public too but posts an already built json and skips the log
     * step.
     */
    public void start() {
        uploadLogs();
    }

    private void uploadLogs() {
        String path = "";
        try {
            // A zip failure is printed and path stays "", so the text is still posted without
            // logs.
            path = FeedbackUtil.getInstance().zipLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty path becomes a file that does not exist. In that case no upload starts
        // and the text is posted without a log URL.
        File file = new File(path != null ? path : "");
        if (file.exists()) {
            UploadInfo info = new UploadInfo(file.getAbsolutePath(), "txt/txt");
            NosUploader.getInstance().startUpload(info, new UploadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long uploaded, long total) {

                }

                // url is the object URL NosUploader built from its token; a buildJson failure is
                // only printed and the listener hears nothing.
                @Override
                public void onSuccess(String url) {
                    try {
                        send(buildJson(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    // A failed upload ends the request here; the text is not posted in this
                    // branch.
                    if (listener != null) {
                        listener.onError();
                    }
                }

                @Override
                public void onCanceled() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        } else {
            try {
                // No zip file, so the text is posted with no log URL.
                send(buildJson(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface FeedbackListener{
        void onError();

        void onSuccess();

        void onCancel();
    }

}
