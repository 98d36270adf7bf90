/*
 * Default recording delegate: launch opens QupaiEntryActivity, which then calls back into
 * tryRecord. tryRecord sets up the recording SDK the first time it finds a QupaiService, then
 * checks the phone-state, audio and camera permissions in turn and opens the record page for
 * request code 12900. initSdk gathers the UI, export, project and session options in one
 * initRecord call. Because QupaiLauncher keeps a single delegate, the sdkInitialized flag lasts
 * for the whole process.
 */
package im.yixin.family.qupai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;

import im.yixin.permission.PermissionManager;

import java.util.Collections;
import java.util.Map;

public class DefaultQupaiDelegate implements QupaiLauncher.QupaiDelegate {
    /**
     * Set only after initSdk has run; while no service is found it stays false, so the next call
     * tries again.
     */
    private boolean sdkInitialized;

    @Override
    public void launch(Activity activity, Bundle args) {
        QupaiEntryActivity.launch(activity, args);
    }

    @Override
    public boolean tryRecord(Activity activity, Bundle args) {
        boolean handled = false;
        QupaiService qupaiService = QupaiManager.getQupaiService(activity);
        // Setup happens before the permission checks, so it runs even when a check below then
        // fails.
        if (!sdkInitialized && qupaiService != null) {
            initSdk(activity);
            sdkInitialized = true;
        }
        // The first failing check shows a short toast and the method returns false; the record
        // page opens only when the service exists and all three permissions are held.
        if (qupaiService == null) {
            Toast.makeText(activity, "插件没有初始化，无法获取QupaiService", Toast.LENGTH_SHORT).show();
        } else if (!PermissionManager.getInstance().hasPermission(activity, "android.permission.READ_PHONE_STATE")) {
            Toast.makeText(activity, "无法获取设备信息权限", Toast.LENGTH_SHORT).show();
        } else if (!PermissionManager.getInstance().hasPermission(activity, "android.permission.RECORD_AUDIO")) {
            Toast.makeText(activity, "无法获取录音权限", Toast.LENGTH_SHORT).show();
        } else if (!PermissionManager.getInstance().hasPermission(activity, "android.permission.CAMERA")) {
            Toast.makeText(activity, "无法获取摄像头权限", Toast.LENGTH_SHORT).show();
        } else {
            boolean singleMovieMode = false;
            // 12900 is one of the request codes QupaiEntryActivity forwards and
            // QupaiLauncher.isRequestCode accepts.
            qupaiService.showRecordPage(activity, 12900, args, singleMovieMode);

            handled = true;
        }
        return handled;
    }

    private void initSdk(Context context) {
        QupaiService qupaiService = QupaiManager.getQupaiService(context);

        // Turns the editor on, the guide and new-user flag off, gives no gallery titles and theme
        // 0, and keeps the superclass default for the importer.
        UISettings uiConfig = new UISettings() {

            @Override
            public Map<String, Integer> getGalleryDirTitles() {
                return Collections.emptyMap();
            }

            @Override
            public int getTheme() {
                return 0;
            }

            @Override
            public boolean hasEditor() {
                return true;
            }

            @Override
            public boolean hasImporter() {
                return super.hasImporter();
            }

            @Override
            public boolean hasGuide() {
                return false;
            }

            @Override
            public boolean isNewUser() {
                return false;
            }
        };

        // 900 * 1024 gives a bitrate of 921,600; the +faststart muxer flag places the MP4 index at
        // the start of the file.
        MovieExportOptions meo = new MovieExportOptions.Builder().setVideoBitrate(QupaiConstants.videoBitrate)
                .configureMuxer("movflags", "+faststart").build();
        // 480 x 480 frames at 30 fps, matching the fixed width and height that QupaiResult
        // reports; duration is bounded by minDuration 1.0 and maxDuration 300.0.
        ProjectOptions po = new ProjectOptions.Builder().setVideoSize(480, 480)
                .setVideoFrameRate(30).setDurationRange(QupaiConstants.minDuration, QupaiConstants.maxDuration).get();
        // A single thumbnail, which QupaiResult.getThumbnail(0) reads back.
        ThumbnailExportOptions thumbnailExportOptions = new ThumbnailExportOptions.Builder().setCount(1).get();


        String waterMarkPath = QupaiConstants.watermarkPath;
        qupaiService.initRecord(new VideoSessionCreateInfo.Builder()
                .setWaterMarkPath(waterMarkPath)
                .setWaterMarkPosition(1)
                .setCameraFacing(0)// 摄像头方向
                .setBeautyProgress(80)
                .setBeautySkinOn(true)
                .setMovieExportOptions(meo)
                .setThumbnailExportOptions(thumbnailExportOptions)
                .build(), po, uiConfig);
    }

    private static class QupaiConstants {
        public static String watermarkPath = "assets://Qupai/watermark/qupai-logo.png";
        public static int videoBitrate = 900 * 1024;
        public static float minDuration = 1.0F;
        public static float maxDuration = 300.0F;
    }

}
