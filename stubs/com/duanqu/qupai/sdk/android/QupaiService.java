/*
 * Stand-in for the Qupai recorder SDK: the recorder service that the app implements.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.callback.SaveFileCallback;

public interface QupaiService {
    void showRecordPage(Activity activity, int requestCode, Bundle bundle, boolean isAddMore);

    void showRecordPage(Fragment fragment, int requestCode, boolean isAddMore);

    void initRecord(double videoDuration, int bitrate, Intent intent, boolean resetVideoFilePath,
                    boolean isThemeRandom, String waterMarkPath, int waterMarkPosition);

    void initRecord(VideoSessionCreateInfo createInfo, ProjectOptions projectOptions, UISettings uiSettings);

    void addMusic(int position, String name, String musicPath);

    void deleteDraft(Context context, Intent data);

    void copyVideoFile(Intent data, String videoPath, String thumPath, SaveFileCallback back);

    void hasMroeMusic(Intent returnIntent);
}
