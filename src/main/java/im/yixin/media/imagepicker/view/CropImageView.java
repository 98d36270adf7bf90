package im.yixin.media.imagepicker.view;

/**
 * Settings of the crop frame.
 */
public class CropImageView {

    /**
     * Shape of the crop frame.
     */
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
