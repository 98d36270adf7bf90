/*
 * Shows a family cover image at full width and lets the user replace it from the gallery. The base
 * class uploads the picked image. onPhotoSelected then asks the session's family service to change
 * the family's icon with tag 1. The tagged result event closes the progress dialog and either
 * reports the error code or finishes the screen.
 */
package im.yixin.family.ui.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.event.family.FamilyInfoResultEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.glide.GlideLoaders;

/**
 * 修改群背景界面
 */
public class CoverFamilyPhotoActivity extends FamilyPhotoActivity {

    private String groupId;

    /**
     * The FAMILY_ID extra names the family whose cover is changed. It is read in
     * loadPhotoFromIntent, before the views are bound.
     */
    public static void launch(Context context, String photo, String groupId) {
        Intent intent = new Intent(context, CoverFamilyPhotoActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("FAMILY_ID", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.family_cover);
        getChangePhotoView().setText(R.string.change_cover);
    }

    @Override
    public void loadPhotoFromIntent() {
        super.loadPhotoFromIntent();
        groupId = getIntent().getStringExtra("FAMILY_ID");
    }

    @Override
    void showPhoto(ImageView photoView, String photo) {
        GlideImageLoader.loadImagePlaceholder(photoView, photo, GlideLoaders.LoaderType.ScreenWidth, R.drawable.default_family_bg);
    }

    @Override
    void onChangeClicked() {
        openGallery();
    }

    @Override
    void onPhotoSelected(String photo) {
        onUploadSuccess(photo);
    }

    private void onUploadSuccess(String photo) {
        final FamilyService service = getFamilyService();
        // An empty URL or a missing session counts as a cover failure and ends the progress
        // dialog.
        if (service != null && !TextUtils.isEmpty(photo)) {
            // Tag 1 marks this request, so onCoverResult can ignore results with the same event
            // code that were issued with other tags.
            service.modifyFamilyIconTagged(groupId, photo, 1);
        } else {
            DialogMaker.dismiss();
            ToastUtils.showToast(this, getString(R.string.family_cover_set_fail));
        }
    }

    private FamilyService getFamilyService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getFamilyService() : null;
    }


    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // result of the family icon update
            case -2147287038:
                onCoverResult((FamilyInfoResultEvent) event);
                break;

            default:
                break;
        }
    }


    private void onCoverResult(FamilyInfoResultEvent event) {
        DialogMaker.dismiss();
        // Results with another tag still dismiss the dialog but leave the screen untouched. On
        // error the screen stays open so the user can try again.
        if (event.tag == 1) {
            if (event.hasCause()) {
                ErrorCodeHelper.handleCode(this, event.getErrorCode());
            } else {
                finish();
            }
        }
    }


}
