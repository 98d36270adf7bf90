/*
 * Stand-in for the Qupai recorder SDK: how a recording is encoded.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;

public class MovieExportOptions implements Serializable {
    int videoBitrate;

    public static class Builder {
        private final MovieExportOptions options = new MovieExportOptions();

        public Builder setVideoBitrate(int bitrate) {
            options.videoBitrate = bitrate;
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
