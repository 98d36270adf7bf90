/*
 * Offers to set a cover image for a newly created family, identified by the id and name in the
 * launch intent. Tapping the cover opens an image picker with cropping turned on. The first chosen
 * file is uploaded with NosUploader, the returned URL is sent to the family service through
 * modifyFamilyIcon, and the reply event closes the screen on success. One progress dialog covers
 * the whole upload and save, and each failure path dismisses it; skipping only records a statistic
 * and finishes.
 */
package im.yixin.family.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.media.MediaFile;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyInfoResultEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadListener;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.stat.StatTracker;

import java.util.ArrayList;

public class FamilyCoverActivity extends YXFBaseActivity implements View.OnClickListener {


    private String familyName;
    private String familyId;

    public static void start(Context context, String familyName, String familyId) {
        Intent intent = new Intent(context, FamilyCoverActivity.class);
        intent.putExtra("FAMILY_NAME", familyName);
        intent.putExtra("FAMILY_ID", familyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_family_cover);

        StatTracker.trackEvent("EnterCreatePic", "Home");

        readIntentExtras();
        setListeners();
        setupToolbar();
    }

    private void readIntentExtras() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        // finish() only schedules closing, so onCreate still sets listeners and the toolbar
        // afterwards.
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.showToast(this, this.getString(R.string.load_fail_try_again));
            finish();
        }

        familyName = getIntent().getStringExtra("FAMILY_NAME");
    }

    private void setListeners() {
        findViewById(R.id.family_cover).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setTitle(toolbar, R.string.first_setting_family_cover);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_cover:
                pickCover();
                break;
            case R.id.skip:
                onSkipClicked();
                break;
        }
    }

    private void onSkipClicked() {
        StatTracker.trackEvent("CreateHomePicSkip", "Home");

        finish();
    }

    private void pickCover() {
        StatTracker.trackEvent("CreateHomePic", "Home");

        // 20 is the request code matched in onActivityResult; crop is turned on in the picker
        // options.
        ImageActivityLauncher.openImageGrid(this, 20, ImagePickerBuilder.create().setCrop(true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (result 0, RESULT_CANCELED) is ignored without a message.
        if (requestCode == 20
                && resultCode != 0) {

            if (data == null) {
                ToastUtils.showToast(this, getString(R.string.photo_choose_fail));
                return;
            }

            // The extra is cast to a list of MediaFile; a missing or empty list is treated as a
            // failed pick.
            ArrayList<MediaFile> mediaFiles = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
            if (mediaFiles == null
                    || mediaFiles.size() == 0) {
                ToastUtils.showToast(this, getString(R.string.photo_choose_fail));
                return;
            }

            // Only the first item is used, so if several images are chosen just one is uploaded.
            MediaFile mediaFile = mediaFiles.get(0);

            uploadCover(mediaFile);
        }
    }

    private void uploadCover(MediaFile mediaFile) {
        // The dialog opened here stays up until the save reply or a failure dismisses it.
        DialogMaker.showMessage(this, getString(R.string.load_now));
        UploadInfo uploadInfo = new UploadInfo(mediaFile.getPath(), mediaFile.getMimeType());
        NosUploader.getInstance().startUpload(uploadInfo, new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onSuccess(String url) {
                // The upload can finish after this screen has gone. In that case only the dialog
                // is closed and no save is requested.
                if (isInActivityStack()) {
                    saveCover(url);
                } else {
                    DialogMaker.dismiss();
                }
            }

            @Override
            public void onFailure() {
                // Failure and cancellation share one handler, which shows the same network toast
                // for both.
                onUploadFailed();
            }

            @Override
            public void onCanceled() {
                onUploadFailed();
            }
        });
    }

    private void onUploadFailed() {
        DialogMaker.dismiss();
        ToastUtils.showToast(FamilyCoverActivity.this, getString(R.string.network_failed_unavailable));
    }

    private void saveCover(String url) {
        // A successful upload that returns an empty URL is treated as a failed save.
        if (TextUtils.isEmpty(url)) {
            DialogMaker.dismiss();
            ToastUtils.showToast(FamilyCoverActivity.this, getString(R.string.family_cover_set_fail));
            return;
        }

        FamilyService familyService = getFamilyService();
        if (familyService != null) {
            // The dialog stays open here; onEvent dismisses it when the reply arrives.
            familyService.modifyFamilyIcon(familyId, url);
        } else {
            DialogMaker.dismiss();
            ToastUtils.showToast(FamilyCoverActivity.this, getString(R.string.family_cover_set_fail));
        }
    }

    private FamilyService getFamilyService() {
        FamilySession familySession = SessionManager.getInstance().getCurrentSession();
        if (familySession != null) {
            return familySession.getFamilyService();
        } else {
            return null;
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        switch (event.getCode()) {
            // The event for this code is cast to FamilyInfoResultEvent. Success closes the screen,
            // while an error keeps it open so the user can pick again or skip.
            case -2147287038:
                DialogMaker.dismiss();
                FamilyInfoResultEvent infoEvent = (FamilyInfoResultEvent) event;
                if (infoEvent.hasCause()) {
                    ErrorCodeHelper.handleCode(this, infoEvent.getErrorCode());
                } else {
                    finish();
                }
                break;
        }
    }
}
