package im.yixin.media.imagepicker.config;

/**
 * Builds an {@link ImagePickerConfig}; the builder itself is the config that the launcher takes.
 */
public class ImagePickerBuilder extends ImagePickerConfig {

    /**
     * A new builder with the defaults: photos, single selection, no camera cell.
     */
    public static ImagePickerBuilder create() {
        return new ImagePickerBuilder();
    }

    public static ImagePickerConfig defaultConfig() {
        return new ImagePickerConfig();
    }

    /**
     * Lists videos instead of photos; the camera cell then records a video.
     */
    public ImagePickerBuilder pickVideo(boolean pickVideo) {
        this.videoMode = pickVideo;
        return this;
    }

    public ImagePickerBuilder setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePickerBuilder setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public ImagePickerBuilder cameraText(String cameraText) {
        this.cameraText = cameraText;
        return this;
    }

    public ImagePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePickerBuilder setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public ImagePickerBuilder setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }
}
