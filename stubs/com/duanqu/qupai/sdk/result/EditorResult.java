/*
 * Stand-in for the Qupai recorder SDK: reads a recording from the recorder's result.
 */
package com.duanqu.qupai.sdk.result;

import android.content.Intent;
import android.os.Bundle;

public class EditorResult {
    private final Bundle result;

    public EditorResult(Intent data) {
        Bundle bundle = data.getBundleExtra("qupai.edit.result");
        result = bundle != null ? bundle : new Bundle();
    }

    public String getPath() {
        return result.getString("path");
    }

    public String[] getThumbnail() {
        return result.getStringArray("thumbnail");
    }
}
