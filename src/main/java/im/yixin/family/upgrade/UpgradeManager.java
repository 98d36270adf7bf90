/*
 * Runs update checks, either on a schedule (at most once every six hours) or when the user asks
 * from an activity. A check sends a prepare request through the current session's
 * UserPrepareService, registers for the response event, and unregisters once it is handled. The
 * response leads to a failure toast, an "already latest" or "no update" toast, or an
 * UpgradeDialog. The dialog either starts ApkDownloader or saves the version as ignored. The
 * weakly held context and the manualCheck flag carry state from the request to its response.
 */
package im.yixin.family.upgrade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.protobuf.User;
import im.yixin.family.proto.service.UserPrepareService;
import im.yixin.family.proto.service.userprepare.UserPrepareResult;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.storage.StorageHelper;
import im.yixin.family.ui.common.widget.UpgradeDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 升级管理器
 * 负责用户手动启动升级和定时升级
 * 下载apk和安装的入口
 * 升级对话框的展示
 */
public class UpgradeManager implements YXFEventManager.Listener {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static UpgradeManager instance = null;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }

        return instance;
    }

    private UpgradeManager() {
    }

    /**
     * Weak, so the manager does not keep an activity alive; each later step returns early once the
     * context is gone.
     */
    private WeakReference<Context> contextRef;

    private Context currentContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * 定时升级
     *
     * @param context
     */

    public void checkUpgrade(Context context) {
        // The context is stored even when the time check below skips the request.
        this.contextRef = new WeakReference<Context>(context);
        // 六小时做一次升级检查
        if (System.currentTimeMillis() - SettingsHolder.getInstance().getLastCheckUpgrade() > 6 * 60 * 60 * 1000L) {
            requestUpgrade(false);
        }
    }


    /**
     * 手动启动升级
     *
     * @param context
     */
    public void checkUpgradeFromActivity(Context context) {
        // Other contexts are ignored because showUpgradeDialog treats the context as an Activity.
        if (context instanceof Activity) {
            this.contextRef = new WeakReference<Context>(context);
            requestUpgrade(true);
        }
    }

    /**
     * 启动升级的请求
     *
     * @param userTriggered 由用户触发(true表示用户手动触发,false表示程序默认触发)
     */
    public void requestUpgrade(boolean userTriggered) {
        // Read when the response arrives; a newer request overwrites it first.
        this.manualCheck = userTriggered;
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        UserPrepareService upgradeService = session != null ? session.getPrepareService() : null;
        // With no session, nothing is sent and the last check time stays the same, so the next
        // scheduled call tries again.
        if (upgradeService != null) {
            Context context = currentContext();
            if (userTriggered && context != null) {
                DialogMaker.showMessage(context, context.getString(R.string.upgrade_check));
            }
            // Registered before the request goes out, so the response cannot arrive before
            // anything is listening.
            registerListener();
            upgradeService.prepare();

            // The time is recorded when the request is sent, not when it succeeds, so a failed
            // scheduled check still waits six hours.
            SettingsHolder.getInstance().setLastCheckUpgrade(System.currentTimeMillis());
        }
    }

    private boolean manualCheck;

    /**
     * Non-null while a response is awaited; registerListener adds no second registration.
     */
    private Object registration;

    private void registerListener() {
        if (registration == null) {
            registration = YXFEventManager.getInstance().register(this);
        }
    }

    public void unregisterListener() {
        YXFEventManager.getInstance().unregister(registration);
        registration = null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        // Only this event code is handled, and its event is cast to UserPrepareResult; all other
        // events are ignored.
        switch (event.getCode()){
            // 升级检查请求的响应
            case -2147024895:
                handlePrepareResponse((UserPrepareResult) event);
                break;
        }
    }

    private void handlePrepareResponse(UserPrepareResult result) {

        //反注册事件，以及关闭请求进度条
        unregisterListener();
        DialogMaker.dismiss();
        Context context = currentContext();
        if (context == null) {
            return;
        }

        // A result with a cause means the request failed; only a manual check shows a toast.
        if(result.hasCause()){
            if (manualCheck) {
                ToastUtils.showToast(context, context.getString(R.string.network_failed_unavailable));
            }
        }else if(result.getPrepareCode() == User.UserPrepareResponse.PrepareCode.SUCCESS){
            if (manualCheck) {
                ToastUtils.showToast(context, R.string.upgrade_check_info_already_latest);
            }
        }else{

            // Only the FORCED_UPGRADE and UPGRADE codes can lead to a dialog.
            boolean canUpgrade = result.getPrepareCode() == User.UserPrepareResponse.PrepareCode.FORCED_UPGRADE ||
                    result.getPrepareCode() == User.UserPrepareResponse.PrepareCode.UPGRADE;
            if (canUpgrade) {
                // An empty download URL means the result is treated as "no update".
                if (TextUtils.isEmpty(result.getUrl())) {
                    canUpgrade = false;
                }
            }

            if (canUpgrade) {

                boolean isForceUpgrade = result.getPrepareCode() == User.UserPrepareResponse.PrepareCode.FORCED_UPGRADE;

                int tempVersion = result.getVersion();
                // Example: the ignored version is 120 and the server offers 120. A scheduled,
                // non-forced check shows nothing, but a manual or forced check shows the dialog.
                if (isForceUpgrade || SettingsHolder.getInstance().getIgnoreUpgradeVersion() != tempVersion
                        || manualCheck) {
                    showUpgradeDialog(isForceUpgrade, result.getContent(), tempVersion,
                            result.getUrl(), result.getMd5());
                }
            } else {
                if (manualCheck) {
                    ToastUtils.showToast(context, R.string.upgrade_no_update);
                }
            }
        }

    }

    public void showUpgradeDialog(boolean isForce, final String content, int apkVersion,
                                  final String url, final String hashvalue) {

        // A finishing or released activity gets no dialog.
        Context context = currentContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        // The first listener starts the download; the second saves the version as ignored.
        UpgradeDialog.showUpgradeDialog(context, isForce, manualCheck, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadApk(url, apkVersion, hashvalue);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVersion(apkVersion);
            }
        });

    }


    private String apkPath;

    public void downloadApk(String apkUrl, int apkVersion, String hashValue) {
        Context context = currentContext();
        if (context == null) {
            return;
        }

        // 使用版本号来区分下载的apk
        String apkName = Integer.toString(apkVersion) + ".apk";
        File apk = new File(StorageHelper.ApkDir.getApkDir(), apkName);
        if (apk != null) {
            apkPath = apk.getAbsolutePath();
        }
        if (TextUtils.isEmpty(apkPath)) {
            ToastUtils.showToast(context, context.getString(R.string.storage_not_enough));
            return;
        }
        new ApkDownloader(context, apkUrl, apk, hashValue).start();
    }

    private void saveVersion(int apkVersion) {
        // Suppresses only scheduled, non-forced prompts for this exact version; a newer version
        // prompts again.
        SettingsHolder.getInstance().setIgnoreUpgradeVersion(apkVersion);
    }
}
