/*
 * Stand-in for the Qupai recorder SDK: its report to its own host. Nothing is sent here, and the
 * listener hears that the report failed.
 */
package com.duanqu.qupai.sdk.utils.http;

public class HttpClient {
    private LoadListenner listener;

    public interface LoadListenner {
        void onLoadEnd(Object data, int isSave);

        void onLoadError(int errorCode, Object data);
    }

    public void setLoadListenner(LoadListenner listener) {
        this.listener = listener;
    }

    public void get(String query) {
        if (listener != null) {
            listener.onLoadError(-1, null);
        }
    }
}
