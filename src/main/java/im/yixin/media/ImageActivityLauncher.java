package im.yixin.media;

import android.app.Activity;
import android.content.Intent;

import im.yixin.family.media.LocationFile;
import im.yixin.family.media.MediaFile;
import im.yixin.family.qupai.QupaiLauncher;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.config.ImagePickerConfig;
import im.yixin.media.imagepicker.ui.ImageGridActivity;
import im.yixin.media.imagepicker.ui.ImagePreviewActivity;
import im.yixin.media.imagepicker.ui.ImageTakeActivity;

import java.util.ArrayList;

/**
 * Opens the picker's screens for a result. A pick comes back with result code 1004 and the
 * files under "extra_result_items".
 */
public class ImageActivityLauncher {

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Opens the grid with a fresh selection under config.
     */
    public static void openImageGrid(Activity activity, int requestCode, ImagePickerConfig config) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.reset();
        imagePicker.setConfig(config);
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), requestCode);
    }

    /**
     * Takes a photo with the camera. The grid's own selection is kept.
     */
    public static void openImageTake(Activity activity, int requestCode, ImagePickerConfig config) {
        ImagePicker.getInstance().setConfig(config);
        activity.startActivityForResult(new Intent(activity, ImageTakeActivity.class), requestCode);
    }

    /**
     * Pages through items from position with a delete button. The result, 1005, carries what is
     * left under "extra_image_items".
     */
    public static void openImagePreviewDel(Activity activity, int position, ArrayList<MediaFile> items, int requestCode) {
        activity.startActivityForResult(ImagePreviewActivity.newIntent(activity, items, position, true), requestCode);
    }

    /**
     * Pages through items to confirm them. RESULT_OK carries them under "extra_result_items", and
     * "isOrigin" tells whether the originals are to be sent.
     */
    public static void openImagePreview(Activity activity, ArrayList<MediaFile> items, int requestCode) {
        activity.startActivityForResult(ImagePreviewActivity.newIntent(activity, items, 0, false), requestCode);
    }

    /**
     * Hands a result on to callback. A recorded video comes on as a pick: 1004 with the video as
     * a LocationFile under "extra_result_items"; everything else as it is.
     */
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                              ActivityResultCallback callback) {
        if (QupaiLauncher.isRequestCode(requestCode) && resultCode == Activity.RESULT_OK && data != null) {
            QupaiLauncher.QupaiResult result = new QupaiLauncher.QupaiResult(data);
            ArrayList<LocationFile> items = new ArrayList<>(1);
            items.add(LocationFile.LocationFileBuilder.ofName(result.getThumbnail(0))
                    .setPath(result.getPath())
                    .setMimeType(result.getMimeType())
                    .setSize(result.getSize())
                    .setWidth(result.getWidth())
                    .setHeight(result.getHeight())
                    .setAddTime(result.getAddTime())
                    .setGeoModel(result.getLocation())
                    .setDuration(result.getDuration())
                    .build());
            callback.onActivityResult(requestCode, 1004, new Intent().putExtra("extra_result_items", items));
        } else {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
