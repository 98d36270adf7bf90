/*
 * Stand-in for the Qupai recorder SDK: what the recorder's pages offer; the app subclasses it.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class UISettings implements Serializable {
    public Map<String, Integer> getGalleryDirTitles() {
        return Collections.emptyMap();
    }

    public int getTheme() {
        return 0;
    }

    public boolean hasEditor() {
        return false;
    }

    public boolean hasImporter() {
        return false;
    }

    public boolean hasGuide() {
        return false;
    }

    public boolean isNewUser() {
        return false;
    }
}
