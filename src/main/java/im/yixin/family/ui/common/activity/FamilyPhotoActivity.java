/*
 * Base for full-screen photo screens with a tappable toolbar and a change button. onCreate reads
 * the intent before binding views, then sets up the toolbar and listeners and shows the photo
 * through the subclass's showPhoto. When the user changes the photo, onClick checks the network
 * and the subclass's onChangeClicked opens the gallery or camera. onActivityResult takes the first
 * picked file, and uploadPhoto sends it behind a progress dialog. On success the uploaded URL
 * replaces photoPath, is displayed, and is passed to onPhotoSelected, whose subclass request then
 * dismisses the dialog.
 */
package im.yixin.family.ui.common.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadListener;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.imagepicker.ImageUtils;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.media.imagepicker.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 背景图、头像查看界面
 */
public abstract class FamilyPhotoActivity extends YXFBaseActivity implements View.OnClickListener {

    /**
     * View
     */
    private RelativeLayout rootLayout;
    private TextView changePhotoView;
    private PhotoView photoView;
    private Toolbar toolbar;
    private String photoPath;
    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_photo);
        // This must run before the subclass's onCreate body, because subclasses read fields that
        // their override of this method sets, such as the type.
        loadPhotoFromIntent();
        bindViews();
        setupToolbar();
        setupListeners();
        loadPhoto();
    }

    /**
     * 从Intent中加载图像
     */
    public void loadPhotoFromIntent() {
        photoPath = getIntent().getStringExtra("photo");
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        changePhotoView = (TextView) findViewById(R.id.change_photo);
    }

    private void setupListeners() {
        changePhotoView.setOnClickListener(this);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                toggleToolbar();
            }
        });
    }

    /**
     * Tapping the photo flips between immersive and normal mode. Hiding the toolbar clears the
     * status bar tint and requests fullscreen on API 16 and up. Showing it restores the tint and
     * keeps the layout behind the status bar.
     */
    private void toggleToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
            toolbar.setVisibility(View.GONE);
            tintManager.setStatusBarTintResource(R.color.transparent);
            if (Build.VERSION.SDK_INT >= 16) {
                rootLayout.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        } else {
            toolbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
            toolbar.setVisibility(View.VISIBLE);
            tintManager.setStatusBarTintResource(R.color.status_bar);
            if (Build.VERSION.SDK_INT >= 16) {
                rootLayout.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // 设置透明度为20%
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_cc22292c));
        // On API 19 and up the status bar is translucent, and the toolbar is pushed down by the
        // status bar height so it is not drawn underneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            rl.topMargin = ImageUtils.getStatusBarHeight((Context) this);
            toolbar.setLayoutParams(rl);
        }

    }

    public void setToolbarTitle(int resId) {
        ToolbarHelper.setupLightToolbar(this, toolbar, resId);
    }

    private void loadPhoto() {
        showPhoto(photoView, photoPath);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent status flag and leaves the other window flags as
        // they are.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_photo:
                // Without a network the subclass is never asked to start a change, so no picker or
                // upload begins.
                if(NetworkUtils.isNetworkAvailable(v.getContext())){
                onChangeClicked();}else{
                    ToastUtils.showToast(v.getContext(),R.string.network_failed_unavailable);
                }
                break;
            default:
                break;
        }
    }

    public TextView getChangePhotoView() {
        return changePhotoView;
    }

    /**
     * 处理点击
     */
    abstract void onChangeClicked();

    /**
     * 显示图片
     */
    abstract void showPhoto(ImageView photoView, String photo);

    /**
     * 选择了新图片
     */
    abstract void onPhotoSelected(String path);

    /**
     * Request code 20 is matched in onActivityResult; the camera uses 1001. Both lead to
     * handlePickResult.
     */
    void openGallery() {
        // 打开图库选择界面
        ImageActivityLauncher.openImageGrid(this,
                20,
                ImagePickerBuilder.create().setShowCamera(true));
    }

    void openCamera() {
        ImageActivityLauncher.openImageTake(
                this, 1001,
                ImagePickerBuilder.create().setShowCamera(true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // 处理图片返回结果
            handlePickResult(resultCode, data);
        } else if (requestCode == 1001) {
            // 处理拍照返回结果
            handlePickResult(resultCode, data);
        }
    }

    private void handlePickResult(int resultCode, Intent data) {
        // A cancel exits silently, while a missing intent or an empty result list shows a failure
        // toast. When several items come back, only the first is uploaded.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (data == null) {
            // 选择图片失败
            ToastUtils.showToast(this, getString(R.string.photo_choose_fail));
            return;
        }

        // The picker returns its selection as a serializable list of MediaFile under
        // extra_result_items.
        List<MediaFile> photos = (ArrayList<MediaFile>) data.getSerializableExtra(
                "extra_result_items");

        if (photos == null || photos.size() == 0) {
            // 选择图片失败
            ToastUtils.showToast(this, getString(R.string.photo_choose_fail));
            return;
        }

        uploadPhoto(photos.get(0));

    }


    private void uploadPhoto(MediaFile photo) {
        // The progress dialog opened here is closed in one of three places. The error handler
        // closes it on failure. onSuccess closes it when the activity has left the stack.
        // Otherwise the subclass closes it when its own request completes.
        DialogMaker.showMessage(this, getString(R.string.load_now));
        NosUploader uploader = NosUploader.getInstance();
        UploadInfo uploadInfo = new UploadInfo(photo.getPath(), photo.getMimeType());
        uploader.startUpload(uploadInfo, new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onSuccess(String url) {
                // Skips the follow-up when the activity is no longer in the stack, so no server
                // request starts for a closed screen.
                if (isInActivityStack()) {
                    onUploadSuccess(url);
                } else {
                    DialogMaker.dismiss();
                }
            }

            @Override
            public void onFailure() {
                showUploadError();
            }

            @Override
            public void onCanceled() {
                showUploadError();
            }
        });
    }

    private void showUploadError() {
        DialogMaker.dismiss();
        ToastUtils.showToast(this, getString(R.string.network_failed_unavailable));
    }

    /**
     * photoPath is updated before onPhotoSelected. Subclasses that read getPhotoPath afterwards
     * therefore see the uploaded URL, not the original extra.
     */
    private void onUploadSuccess(String photo) {
        photoPath = photo;
        showPhoto(photoView, photoPath);
        onPhotoSelected(photo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /**
     * Holds the intent's photo until an upload succeeds, and the uploaded URL after that.
     */
    public String getPhotoPath() {
        return photoPath;
    }
}
