/*
 * Downloads an update APK to a given file, shows its progress in a notification, checks the file's
 * MD5 and signature, and opens the system installer. start first checks any file already on disk;
 * a valid one is installed at once, and an invalid one is deleted before FileDownloader is
 * started. The download listener callbacks drive the notification through its states:
 * indeterminate, then percent, then done or warning. A static flag shared by every instance makes
 * start do nothing while another download is running.
 */
package im.yixin.family.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import im.yixin.family.R;
import im.yixin.app.AppDelegate;
import im.yixin.family.download.DownloadListener;
import im.yixin.family.download.FileDownloader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * apk下载
 */
public class ApkDownloader {

    /**
     * Static, so it is shared by every downloader. It is set when FileDownloader reports onStart
     * and cleared on completion or error.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    private Context context;

    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;

    private String apkUrl; // apk存放地址
    private String apkMd5; // apk的校验和
    private File apkFile; // 把下载下来的文件设置为apk

    /**
     * APK包的下载器
     *
     * @param apkUrl
     * @param apkFile
     * @param apkMd5
     */
    public ApkDownloader(Context context, String apkUrl, File apkFile, String apkMd5) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.apkFile = apkFile;
        this.apkMd5 = apkMd5;
        // Set up in the constructor so the builder is ready before any download callback.
        initNotification();
    }

    /**
     * 初始化notification
     */
    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 and later will not post a notification without a channel, so a low-importance
        // "upgrade" channel is created first.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("upgrade",
                    context.getString(R.string.xty_update), NotificationManager.IMPORTANCE_LOW));
            notificationBuilder = new Notification.Builder(context, "upgrade");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }
    }

    /**
     * 启动下载.如果apk已存在且校验通过,则直接安装.
     */
    public void start() {

        // A download that is still running is left alone; this call does nothing.
        if (downloading.get()) {
            return;
        }

        // isApkValid deletes a file that fails verification, so the download that follows writes a
        // fresh file.
        if (isApkValid()) {
            onDownloadEnd();
        } else {
            new FileDownloader(apkUrl, apkFile, new DownloadListener() {

                @Override
                public void onProgress(long progress, long max) {
                    // The multiply is done in long before dividing, so large sizes do not overflow
                    // int. For example, 512 of 2048 bytes gives 25. An unknown size (-1 or 0)
                    // leaves the bar as it is.
                    if (max > 0) {
                        updateProgress((int) (progress * 100 / max));
                    }
                }

                @Override
                public void onStart() {
                    onDownloadStart();
                }

                @Override
                public void onFinish() {
                    // The finished file is checked again; one that fails is deleted by isApkValid
                    // and reported as an error.
                    if (isApkValid()) {
                        onDownloadEnd();
                    } else {
                        onDownloadError();
                    }
                }

                @Override
                public void onFailed() {
                    onDownloadError();
                }

            }).start();
        }
    }

    /**
     * 更新进度条
     *
     * @param progress
     */
    private void updateProgress(int progress) {
        // Every state uses notification id 256, so each post replaces the single upgrade
        // notification.
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(256,
                notificationBuilder.getNotification());
    }

    /**
     * 开始下载
     */
    private void onDownloadStart() {
        downloading.set(true);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.xty_update))
                .setContentText(context.getResources().getString(R.string.upgrade_downloading));
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_sys_download);
        // The bar is indeterminate until the first progress callback with a known size.
        notificationBuilder.setProgress(100, 0, true);
        // On Android 12 and later a PendingIntent must declare mutability, hence FLAG_IMMUTABLE.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(256,
                notificationBuilder.getNotification());
    }

    /**
     * 下载结束
     */
    private void onDownloadEnd() {
        downloading.set(false);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        notificationBuilder.setContentText(context.getResources().getString(
                R.string.upgrade_download_end));
        notificationManager.notify(256, notificationBuilder.getNotification());
        // The notification is cancelled right after its last update, so none is left once the
        // installer opens.
        notificationManager.cancel(256);
        installApk();
    }

    /**
     * 下载失败
     */
    private void onDownloadError() {
        // Unlike completion, an error leaves the notification showing with the warning icon.
        downloading.set(false);
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_sys_warning);
        notificationBuilder.setContentText(context.getResources().getString(
                R.string.upgrade_error));
        notificationManager.notify(256,
                notificationBuilder.getNotification());
    }

    /**
     * 安装apk
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context. The
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From Android 7 a file:// URI may not leave the app, so the file goes out through the
        // app's FileProvider.
        intent.setDataAndType(Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile)
                        : Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        AppDelegate.getAppContext().startActivity(intent);
    }

    /**
     * 检查文件是否下载完毕
     *
     * @return
     */
    private boolean isApkValid() {
        // A missing file is invalid without any check. Both the MD5 check and the signature check
        // must pass, or the file is deleted.
        if (apkFile != null && apkFile.exists()) {
            // 当前存在这个文件,则进行验证工作
            if (UpgradeHelper.verifyMd5(apkMd5, apkFile) && UpgradeHelper.verifySignature(context, apkFile)) {
                return true;
            } else {
                //删除存在的apk
                apkFile.delete();
            }
        }
        return false;
    }
}
