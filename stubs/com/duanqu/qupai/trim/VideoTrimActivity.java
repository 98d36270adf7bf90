/*
 * Stand-in for the Qupai recorder SDK: the page that trims an imported video. Here it opens the
 * recorder instead.
 */
package com.duanqu.qupai.trim;

import android.app.Activity;

import com.duanqu.qupai.VideoActivity;

public class VideoTrimActivity {

    public static class Request {
        private final VideoActivity.Request request;
        private String path;
        private int duration;

        public Request(VideoActivity.Request request) {
            this.request = request;
        }

        public Request setPath(String path) {
            this.path = path;
            return this;
        }

        public Request setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public void startForResult(Activity activity, int requestCode) {
            activity.startActivityForResult(request.toIntent(activity), requestCode);
        }
    }
}
