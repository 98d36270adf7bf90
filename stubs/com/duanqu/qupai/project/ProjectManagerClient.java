/*
 * Stand-in for the Qupai recorder SDK: the drafts of recordings.
 */
package com.duanqu.qupai.project;

import android.content.Context;
import android.net.Uri;

public class ProjectManagerClient {
    public ProjectManagerClient(Context context, Object listener) {
    }

    public void release() {
    }

    /**
     * Drafts are not kept, so there is nothing to remove.
     */
    public void removeProject(Uri projectUri) {
    }
}
