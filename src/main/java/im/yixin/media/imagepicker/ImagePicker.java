/*
 * Process-wide singleton holding the state of one picking session: the active configuration, the
 * scanned folders and the index of the one shown, the selected media, an image file and the
 * selection listeners. Screens reach this state through getInstance. setItemSelected is the path
 * that changes the selection and notifies listeners, while most of the remaining getters forward
 * to the current ImagePickerConfig. reset clears the session but leaves the config and image file
 * in place.
 */
package im.yixin.media.imagepicker;

import android.content.Context;

import im.yixin.family.media.MediaFile;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.media.imagepicker.config.ImagePickerConfig;
import im.yixin.media.imagepicker.model.ImageFolder;
import im.yixin.media.imagepicker.sort.SortMode;
import im.yixin.media.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public static final String TAG = ImagePicker.class.getSimpleName();

    private static ImagePicker instance;

    private List<SelectionListener> listeners;

    /**
     * Never reassigned, so it is never null; getSelectedImages hands out this same live list, and
     * changes made through that list reach no listener.
     */
    private ArrayList<MediaFile> selectedImages = new ArrayList<>();
    private List<ImageFolder> folders;
    private int currentFolderIndex = 0;
    private File imageFile;

    private ImagePickerConfig config;

    private ImagePicker() {
        // The builder's default configuration stays in use until setConfig replaces it.
        config = ImagePickerBuilder.defaultConfig();
    }

    public static ImagePicker getInstance() {
        // The lock is taken only while no instance exists, and the second check stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    public void setCurrentFolderIndex(int currentFolderIndex) {
        this.currentFolderIndex = currentFolderIndex;
    }

    public ArrayList<MediaFile> getCurrentFolderImages() {
        // Needs setFolders with a list and an index in range; after reset, folders is null and
        // this throws NullPointerException.
        return folders.get(currentFolderIndex).images;
    }

    public boolean isSelected(MediaFile image) {
        return selectedImages.contains(image);
    }

    public int getSelectedCount() {
        return selectedImages == null ? 0 : selectedImages.size();
    }

    public ArrayList<MediaFile> getSelectedImages() {
        return selectedImages;
    }

    public void clearSelectedImages() {
        if (selectedImages != null) {
            selectedImages.clear();
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (folders != null) {
            // This clears the caller's own list, because setFolders stored the reference it was
            // given.
            folders.clear();
            folders = null;
        }
        if (selectedImages != null) {
            selectedImages.clear();
        }
        currentFolderIndex = 0;
    }

    public ImagePickerConfig getConfig() {
        return config;
    }

    public void setConfig(ImagePickerConfig config) {
        this.config = config;
    }

    public void addSelectionListener(SelectionListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        this.listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Adding an item that is already selected, or removing one that is not, leaves the list
     * unchanged, yet listeners are still notified; adding A twice fires two notifications.
     */
    public void setItemSelected(int position, MediaFile item, boolean isAdd) {

        if (isAdd) {
            if (!selectedImages.contains(item)) {
                selectedImages.add(item);
            }
        } else {
            selectedImages.remove(item);
        }
        notifyListeners(item, isAdd);
    }

    private void notifyListeners(MediaFile item, boolean isAdd) {
        if (this.listeners != null) {
            // A listener must not add or remove listeners inside onSelectionChanged, or the
            // for-each iterator throws ConcurrentModificationException.
            for (SelectionListener listener : this.listeners) {
                listener.onSelectionChanged(item, isAdd);
            }
        }
    }

    public boolean isShowCamera() {
        // This getter and the ones below read the current config on every call, so setConfig takes
        // effect at once.
        return this.config.isShowCamera();
    }

    public int getSpanCount() {
        return this.config.getSpanCount();
    }

    public int getMaxCount() {
        return this.config.getMaxCount();
    }

    public boolean isCrop() {
        return this.config.isCrop();
    }

    public boolean isVideoMode() {
        return this.config.isVideoMode();
    }

    public boolean isOriginalEnabled() {
        return this.config.isOriginalEnabled();
    }

    public int getCropWidth() {
        return this.config.getCropWidth();
    }

    public int getCropHeight() {
        return this.config.getCropHeight();
    }

    public int getOutputWidth() {
        return this.config.getOutputWidth();
    }

    public int getOutputHeight() {
        return this.config.getOutputHeight();
    }

    public SortMode getSortMode() {
        return this.config.getSortMode();
    }

    public CropImageView.Style getCropStyle() {
        return this.config.getCropStyle();
    }

    public File getCameraOutputFile(Context context) {
        return config.getCameraOutputFile(context);
    }

    public boolean isCompressed() {
        return this.config.isCompressed();
    }

    public String getCameraFolder() {
        return this.config.getCameraFolder();
    }

    public boolean isSingleMode() {
        return this.config.isSingleMode();
    }

    public interface SelectionListener {
        void onSelectionChanged(MediaFile item, boolean isAdd);
    }
}
