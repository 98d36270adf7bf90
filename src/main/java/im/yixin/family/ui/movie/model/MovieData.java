/*
 * Holds the inputs for a generated movie, a title, an audio URL and either local pictures or
 * remote slide URLs, and turns them into JSON parameter objects. Builder fills one MovieData and
 * offers three converters: one compresses local pictures to files, one copies slide URLs, and one
 * carries only the audio. Every converter puts an empty title and the "default_music" audio value
 * in place of empty fields.
 */
package im.yixin.family.ui.movie.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.family.media.MediaFile;
import im.yixin.media.compress.ImageCompressor;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频数据类
 */
public class MovieData {

    public String title;
    public String audioUrl;
    public ArrayList<String> slideUrls;
    public ArrayList<MediaFile> pictures;

    public static class Builder {
        /**
         * The builder writes into a single instance, so setters called after a conversion change
         * what later conversions read.
         */
        MovieData data = new MovieData();
        
        public Builder setTitle(String title) {
            data.title = title;
            return this;
        }

        public Builder setAudioUrl(String audioUrl) {
            data.audioUrl = audioUrl;
            return this;
        }

        public Builder setPictures(ArrayList<MediaFile> pictures) {
            data.pictures = pictures;
            return this;
        }

        public Builder setSlideUrls(ArrayList<String> slideUrls) {
            data.slideUrls = slideUrls;
            return this;
        }

        public JSONObject toPictureJson() {
            JSONObject params = new JSONObject();
            
            // 主标题
            params.put("title", TextUtils.isEmpty(data.title) ? "" : data.title);

            // 音频url
            params.put("audioUrl", TextUtils.isEmpty(data.audioUrl) ? "default_music" : data.audioUrl);

            // 图片
            ArrayList<String> slides = new ArrayList();
            if (data.pictures != null) {
                for (MediaFile picture : data.pictures) {
                    File file = new File(picture.getPath());
                    // A picture with an empty name is skipped, so the slide list can be shorter
                    // than the picture list.
                    if (file != null && !TextUtils.isEmpty(picture.getName())) {
                        // Each kept picture is compressed to a file and the returned path is
                        // turned into a file URI by prefixing the scheme.
                        String uri = "file://" + ImageCompressor.compressToFile(file, 160, 301);
                        slides.add(uri);
                    }
                }
            }
            // A null picture list still yields an empty slides array rather than a missing key.
            params.put("slides", slides);

            return params;
        }

        public JSONObject toUrlJson() {
            JSONObject params = new JSONObject();

            // 主标题
            params.put("title", TextUtils.isEmpty(data.title) ? "" : data.title);

            // 音频url
            params.put("audioUrl", TextUtils.isEmpty(data.audioUrl) ? "default_music" : data.audioUrl);

            ArrayList<String> slides = new ArrayList();
            if (data.slideUrls != null) {
                for (String url : data.slideUrls) {
                    // URLs are copied into a new list, so the JSON holds its own list rather than
                    // the one passed to setSlideUrls.
                    slides.add(url);
                }
            }
            params.put("slides", slides);

            return params;
        }

        public JSONObject toAudioJson() {
            JSONObject params = new JSONObject();

            params.put("audioUrl", TextUtils.isEmpty(data.audioUrl) ? "default_music" : data.audioUrl);
            
            return params;
        }
    }
}
