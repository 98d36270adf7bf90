/*
 * Launches the system camera to write a full-size photo into a file chosen by ImagePicker, then
 * turns that file into a one-item result. takePicture records the target file on the ImagePicker
 * instance before starting the camera, and onActivityResult reads it back from there, because the
 * camera writes to the given URI rather than returning the image. The activity has no layout and
 * finishes once the attempt ends.
 */
package im.yixin.media.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import im.yixin.family.media.MediaFile;
import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.ImageUtils;
import im.yixin.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes one photo with the camera app into the camera folder. The result is 1004 with the photo
 * under "extra_result_items"; anything else ends with RESULT_CANCELED.
 */
public class ImageTakeActivity extends ImageBaseActivity {
    private static final int REQUEST_CAPTURE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on first creation: a recreated activity is still waiting for the capture
        // already started, and launching again would open a second camera.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles the capture intent, the screen ends cancelled instead of reaching
        // startActivityForResult, which would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showToast(this, R.string.camera_unavailable);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        ImagePicker imagePicker = ImagePicker.getInstance();
        File file = imagePicker.getCameraOutputFile(this);
        imagePicker.setImageFile(file);
        // The file is shared as a content URI through the app's FileProvider, whose authority must
        // be the package name plus .fileprovider; the flag lets the camera write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        File file = ImagePicker.getInstance().getImageFile();
        // A cancelled capture, or an OK with no file written, both end as RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            ImageUtils.scanMediaFile(this, file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image bounds into outWidth and outHeight, without decoding pixels;
            // the returned bitmap is ignored.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ArrayList<MediaFile> items = new ArrayList<>(1);
            items.add(MediaFile.MediaFileBuilder.create()
                    .setName(file.getName())
                    .setPath(file.getAbsolutePath())
                    .setSize(file.length())
                    .setWidth(options.outWidth)
                    .setHeight(options.outHeight)
                    .setMimeType("image/jpeg")
                    .setAddTime(System.currentTimeMillis())
                    .build());
            setResult(1004, new Intent().putExtra("extra_result_items", items));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
