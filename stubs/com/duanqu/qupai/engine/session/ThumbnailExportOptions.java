/*
 * Stand-in for the Qupai recorder SDK: how many thumbnails a recording gets.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;

public class ThumbnailExportOptions implements Serializable {
    int count;

    public static class Builder {
        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}
