package im.yixin.media.imagepicker.config;

import android.content.Context;

import im.yixin.family.storage.StorageHelper;
import im.yixin.media.imagepicker.ImageUtils;
import im.yixin.media.imagepicker.sort.SortMode;
import im.yixin.media.imagepicker.view.CropImageView;

import java.io.File;
import java.io.Serializable;

/**
 * What one run of the picker offers: photos or videos, the camera cell, single or multiple
 * selection and its limits. Set it up through {@link ImagePickerBuilder}.
 */
public class ImagePickerConfig implements Serializable {

    protected boolean showCamera = false;
    protected int spanCount = 4;
    protected int maxCount = 9;
    protected int minCount = 0;
    protected boolean crop = false;
    /**
     * Set by pickVideo: the grid lists videos, and its camera cell records one.
     */
    protected boolean videoMode = false;
    protected boolean originalEnabled = false;
    protected int cropWidth = 800;
    protected int cropHeight = 800;
    protected int outputWidth = 800;
    protected int outputHeight = 800;
    protected boolean compressed = false;
    protected boolean multiMode = false;
    /**
     * Label of the camera cell.
     */
    protected String cameraText;
    private final SortMode sortMode = new SortMode();
    private final CropImageView.Style cropStyle = CropImageView.Style.RECTANGLE;

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Columns of the grid.
     */
    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Most items that can be selected.
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Fewest items that can be returned in multiple selection.
     */
    public int getMinCount() {
        return minCount;
    }

    public boolean isCrop() {
        return crop;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    /**
     * Whether the preview offers to send the original photos.
     */
    public boolean isOriginalEnabled() {
        return originalEnabled;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * How the picker's screens load images; never null.
     */
    public SortMode getSortMode() {
        return sortMode;
    }

    public CropImageView.Style getCropStyle() {
        return cropStyle;
    }

    /**
     * A new file name in the camera folder for a photo to be taken; the file is not created.
     */
    public File getCameraOutputFile(Context context) {
        return ImageUtils.createImageFile(new File(getCameraFolder()), "IMG_", ".jpg");
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getCameraFolder() {
        return StorageHelper.getPictureDir();
    }

    public boolean isSingleMode() {
        return !multiMode;
    }
}
