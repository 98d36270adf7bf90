/*
 * Shows the user's avatar full screen and, when opened with type 1, lets the user replace it from
 * the camera or the gallery. The base class handles picking and uploading. Once the upload returns
 * a URL, onPhotoSelected sends a SetUserInfoRequest carrying that URL through the session's user
 * service. The reply arrives through onEvent, which closes the progress dialog. On success it
 * returns the new photo URL to the caller as the result and finishes.
 */
package im.yixin.family.ui.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.protobuf.StringValue;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户头像界面
 */
public class AvatarFamilyPhotoActivity extends FamilyPhotoActivity {

    private int photoType;
    private String fromSource;

    /**
     * Starts with type 1, so the change button shows. Request code 22 lets the caller receive the
     * updated photo extra in its result.
     */
    public static void launchForResult(Activity context, String photo, String from) {
        Intent intent = new Intent(context, AvatarFamilyPhotoActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("type", 1);
        intent.putExtra("from", from);
        context.startActivityForResult(intent, 22);
    }

    public static void launchFromFragment(Fragment fragment, String photo, String from) {
        Intent intent = new Intent(fragment.getContext(), AvatarFamilyPhotoActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("type", 1);
        intent.putExtra("from", from);
        fragment.startActivityForResult(intent, 22);
    }

    public static void launch(Context context, String photo, final String from) {
        Intent intent = new Intent(context, AvatarFamilyPhotoActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("type", 1);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Opens a view-only screen: type 2 hides the change button, and no from extra is stored.
     */
    public static void launchDefault(Context context, String photo) {
        launchWithType(context, photo, 2);
    }

    private static void launchWithType(Context context, String photo, int type) {
        Intent intent = new Intent(context, AvatarFamilyPhotoActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.head_view);
        getChangePhotoView().setText(R.string.change_avatar);
        // photoType is already set at this point, because the base onCreate calls
        // loadPhotoFromIntent before it returns.
        getChangePhotoView().setVisibility(isChangeAllowed() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadPhotoFromIntent() {
        super.loadPhotoFromIntent();
        // A missing type extra defaults to 2, which keeps the screen view-only.
        photoType = getIntent().getIntExtra("type", 2);
        fromSource = getIntent().getStringExtra("from");
    }

    @Override
    void showPhoto(ImageView photoView, String photo) {
        GlideImageLoader.loadAvatar(photoView, photo);
    }

    @Override
    void onChangeClicked() {
        Map<String, String> ext = new HashMap<>();
        // fromSource is null when the screen is opened through launchDefault, because
        // it puts no "from" extra.
        ext.put("ChangeHeadSource", fromSource);
        StatTracker.trackEvent("ChangeHead", "Setting", ext);
        showPhotoSourceDialog();
    }

    @Override
    void onPhotoSelected(String photo) {
        onUploadSuccess(photo);
    }

    private void onUploadSuccess(String photo) {
        final UserServiceClient service = getUserService();
        // An empty URL or a missing session is reported as a network failure. It also closes the
        // progress dialog the base class opened before uploading.
        if (service != null && !TextUtils.isEmpty(photo)) {
            User.SetUserInfoRequest.Builder builer = User.SetUserInfoRequest.newBuilder();
            StringValue v = StringValue.newBuilder().setValue(photo).build();
            builer.setPhoto(v);
            service.setUserInfo(builer.build());
        } else {
            DialogMaker.dismiss();
            ToastUtils.showToast(this, getString(R.string.network_failed_unavailable));
        }
    }

    /**
     * User service of the current session, or null when there is none.
     */
    private UserServiceClient getUserService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getUserService() : null;
    }

    private void showPhotoSourceDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(this);
        builder.setTitle(R.string.setting_avatar);
        // Item 0 opens the camera and item 1 the gallery. Both results return to the base
        // onActivityResult and end in the same upload path.
        builder.setItems(new CharSequence[]{
                getString(R.string.take_picture),
                getString(R.string.pick_album),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }


    /**
     * Only type 1 allows changing; any other value, including the default 2, hides the change
     * button.
     */
    private boolean isChangeAllowed() {
        return this.photoType == 1;
    }


    @Override
    public void onEvent(YXFEvent event) {
        // The base handler runs first for every event; only the user info result code is handled
        // here.
        super.onEvent(event);
        switch (event.getCode()) {
            // result of the user info update
            case -2147352574:
                onAvatarResult((ErrorEvent) event);
                break;

            default:
                break;
        }
    }


    /**
     * On failure the activity stays open with the new image still displayed, since the base class
     * shows it before this request is sent. On success, getPhotoPath holds the uploaded URL, which
     * becomes the photo extra of RESULT_OK.
     */
    private void onAvatarResult(ErrorEvent event) {
        DialogMaker.dismiss();
        if (event.hasCause()) {
            ToastUtils.showToast(this, getString(R.string.network_failed_unavailable));
        } else {
            Intent intent = new Intent();
            intent.putExtra("photo", getPhotoPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
