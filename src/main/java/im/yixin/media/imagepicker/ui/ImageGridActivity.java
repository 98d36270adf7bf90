/*
 * Shows the device's photos or videos in a sectioned grid and hands the chosen files back to the
 * caller. onCreate registers this screen with the shared ImagePicker, sets up the grid and the
 * album list, and then loads the media, asking for the storage permission first if it is not yet
 * granted. The albums are read in the background by queryFolders. onPostExecute then hands them to
 * both ImagePicker and the album list, and shows the first album. A tap either returns the item or
 * toggles its check box, and each selection change comes back through onSelectionChanged to
 * refresh the count and the grid. Results from the camera screen pass through
 * ImageActivityLauncher.dispatchActivityResult, and a 1004 from there ends this screen with that
 * result.
 */
package im.yixin.media.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.media.LocationFile;
import im.yixin.family.media.MediaFile;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.adapter.FolderAdapter;
import im.yixin.media.imagepicker.adapter.GridDividerDecoration;
import im.yixin.media.imagepicker.adapter.ImageSectionAdapter;
import im.yixin.media.imagepicker.model.ImageFolder;
import im.yixin.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's grid: the device's photos (or videos) by date, one album at a time. A single pick
 * returns at a tap; multiple picks return with the done button. The result is 1004 with the files
 * under "extra_result_items" (LocationFile for videos, MediaFile for photos); a photo taken or a
 * video recorded from the camera cell returns the same way.
 */
public class ImageGridActivity extends ImageBaseActivity
        implements ImagePicker.SelectionListener, ImageSectionAdapter.OnImageClickListener {
    /**
     * Request code for the storage read permission; if it is denied, the screen closes.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * When a permission is granted under this code, the camera screen opens.
     */
    private static final int REQUEST_CAMERA = 2;

    /**
     * The shared picker that holds the config, the selection and the albums; this screen listens
     * to it from onCreate until onDestroy.
     */
    private ImagePicker imagePicker;
    private ImageSectionAdapter adapter;
    private FolderAdapter folderAdapter;
    private ListView folderList;
    private TextView titleText;
    private TextView okText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        imagePicker.addSelectionListener(this);

        // Final, so the span lookup below can read it.
        final int spanCount = imagePicker.getSpanCount();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.image_grid_list);
        adapter = new ImageSectionAdapter(this);
        adapter.setListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A section header fills the whole row and every image takes one column; with 4
                // columns a header spans 4.
                return adapter.getSectionItemViewType(position) == ImageSectionAdapter.VIEW_TYPE_HEADER ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerDecoration());
        recyclerView.setAdapter(adapter);

        // Starts with null folders; loadMedia fills it once the query is done.
        folderAdapter = new FolderAdapter(this, null);
        folderList = (ListView) findViewById(R.id.image_grid_folders);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the album in the list, records its index in the picker, shows its items
                // and hides the list.
                folderAdapter.setSelectedPosition(position);
                imagePicker.setCurrentFolderIndex(position);
                showFolder(folderAdapter.getItemAt(position));
                folderList.setVisibility(View.GONE);
            }
        });

        titleText = (TextView) findViewById(R.id.image_grid_title);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the albums load, or when there is no media, there is no list to open, so
                // the tap does nothing.
                if (folderAdapter.getCount() > 0) {
                    folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        findViewById(R.id.image_grid_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okText = (TextView) findViewById(R.id.image_grid_ok);
        // Single mode returns at a tap, so the done button is shown only in multiple selection.
        okText.setVisibility(imagePicker.isSingleMode() ? View.GONE : View.VISIBLE);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int minCount = imagePicker.getConfig().getMinCount();
                // At least one item is always required: a minCount of 0 still needs 1, and a
                // minCount of 3 needs 3.
                if (imagePicker.getSelectedCount() < Math.max(1, minCount)) {
                    ToastUtils.showToast(ImageGridActivity.this, getString(R.string.choose_min_num, Math.max(1, minCount)));
                } else {
                    // The result is a new list, kept apart from the picker's own selection.
                    returnItems(new ArrayList<>(imagePicker.getSelectedImages()));
                }
            }
        });
        // Sets the count text before any selection event arrives.
        updateOkText();

        // With the permission the media loads at once; otherwise loading waits for the answer in
        // onRequestPermissionsResult.
        String permission = storagePermission();
        if (hasPermission(permission)) {
            loadMedia();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the long-lived picker no longer calls back into a destroyed screen.
        imagePicker.removeSelectionListener(this);
    }

    private String storagePermission() {
        // From API 33 reading media needs a permission per media type, so the one asked for
        // matches the mode; older versions use the general storage permission.
        if (Build.VERSION.SDK_INT >= 33) {
            return imagePicker.isVideoMode() ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE) {
            if (granted) {
                loadMedia();
            } else {
                // Without storage access there is nothing to show, so the grid closes without
                // setting a result.
                finish();
            }
        } else if (requestCode == REQUEST_CAMERA && granted) {
            // Its result comes back under request code 1001 through onActivityResult.
            ImageActivityLauncher.openImageTake(this, 1001, imagePicker.getConfig());
        }
    }

    private void loadMedia() {
        // The media query runs off the main thread, and its result is applied on the main thread
        // in onPostExecute.
        new AsyncTask<Void, Void, List<ImageFolder>>() {
            @Override
            protected List<ImageFolder> doInBackground(Void... params) {
                return queryFolders();
            }

            @Override
            protected void onPostExecute(List<ImageFolder> folders) {
                // The query may end after the user has left, so a closing screen is not updated.
                if (isFinishing()) {
                    return;
                }
                imagePicker.setFolders(folders);
                folderAdapter.setFolders(folders);
                // With no media the grid is emptied and the album list stays empty, so tapping the
                // title does nothing.
                if (folders.isEmpty()) {
                    titleText.setText(allTitle());
                    adapter.setItems(null);
                } else {
                    // The first entry is always the whole-list album built by queryFolders.
                    imagePicker.setCurrentFolderIndex(0);
                    showFolder(folders.get(0));
                }
            }
        }.execute();
    }

    private String allTitle() {
        return getString(imagePicker.isVideoMode() ? R.string.all_videos : R.string.all_images);
    }

    private void showFolder(ImageFolder folder) {
        titleText.setText(folder.name);
        adapter.setItems(folder.images);
    }

    /**
     * Reads the device's photos or videos, newest first: the whole list as the first album, then
     * one album per folder.
     */
    private List<ImageFolder> queryFolders() {
        boolean video = imagePicker.isVideoMode();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The columns are read by position below (0 id through 8 album name), so their order must
        // match; the duration at 9 exists only for videos.
        String[] columns = video ?
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION} :
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        List<ImageFolder> folders = new ArrayList<>();
        ImageFolder all = new ImageFolder();
        all.name = allTitle();
        Map<String, ImageFolder> albums = new LinkedHashMap<>();
        // Newest first, so the first file met for each album is its newest and becomes its cover.
        Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // DATE_ADDED is in seconds and the add time is kept in milliseconds: 5 s
                    // becomes 5000 ms.
                    MediaFile.MediaFileBuilder builder = MediaFile.MediaFileBuilder.create()
                            .setMediaId(cursor.getLong(0))
                            .setName(cursor.getString(1))
                            .setPath(cursor.getString(2))
                            .setSize(cursor.getLong(3))
                            .setWidth(cursor.getInt(4))
                            .setHeight(cursor.getInt(5))
                            .setMimeType(cursor.getString(6))
                            .setAddTime(cursor.getLong(7) * 1000);
                    if (video) {
                        // A video's length, in ms.
                        builder.setDuration(cursor.getLong(9));
                    }
                    MediaFile file = builder.build();
                    // Rows with no path or MIME type are skipped and appear in no album.
                    if (file.getPath() == null || file.getMimeType() == null) {
                        continue;
                    }
                    all.images.add(file);
                    // Albums are keyed by their display name, so two folders with the same name
                    // merge into one; the LinkedHashMap keeps albums in order of their newest
                    // item.
                    String albumName = cursor.getString(8);
                    ImageFolder album = albums.get(albumName);
                    if (album == null) {
                        album = new ImageFolder();
                        album.name = albumName;
                        album.cover = file;
                        albums.put(albumName, album);
                    }
                    album.images.add(file);
                }
            } finally {
                cursor.close();
            }
        }
        // Albums are added only when at least one file was found; otherwise the list is empty,
        // which onPostExecute handles.
        if (!all.images.isEmpty()) {
            all.cover = all.images.get(0);
            folders.add(all);
            folders.addAll(albums.values());
        }
        return folders;
    }

    @Override
    public void onImageClick(View view, MediaFile imageItem, int position) {
        // In single mode the tapped item is returned at once; in multiple mode the tap is passed
        // to the cell's check box, whose own handling changes the selection.
        if (imagePicker.isSingleMode()) {
            ArrayList<MediaFile> items = new ArrayList<>(1);
            items.add(imageItem);
            returnItems(items);
        } else {
            view.findViewById(R.id.cb_check).performClick();
        }
    }

    @Override
    public void onSelectionChanged(MediaFile item, boolean isAdd) {
        // The whole grid is redrawn so that every cell's check state matches the selection.
        updateOkText();
        adapter.notifyDataSetChanged();
    }

    private void updateOkText() {
        // Shows the selected count against the most allowed, such as 2 of 9.
        okText.setText(getString(R.string.image_grid_done, imagePicker.getSelectedCount(), imagePicker.getMaxCount()));
    }

    /**
     * Ends the pick with items; videos go back as LocationFile.
     */
    private void returnItems(ArrayList<MediaFile> items) {
        // Photos go back as the MediaFile list they were picked as.
        Serializable result = items;
        if (imagePicker.isVideoMode()) {
            ArrayList<LocationFile> videos = new ArrayList<>(items.size());
            for (MediaFile file : items) {
                // Each video becomes a LocationFile named by its path and carrying its metadata,
                // matching what a recorded video returns.
                videos.add(LocationFile.LocationFileBuilder.ofName(file.getPath())
                        .setPath(file.getPath())
                        .setMimeType(file.getMimeType())
                        .setSize(file.getSize())
                        .setWidth(file.getWidth())
                        .setHeight(file.getHeight())
                        .setAddTime(file.getAddTime())
                        .setDuration(file.getDuration())
                        .build());
            }
            result = videos;
        }
        // Callers look for 1004 rather than RESULT_OK to know the pick was made.
        setResult(1004, new Intent().putExtra("extra_result_items", result));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes any dialog shown through DialogMaker before the result is handled.
        DialogMaker.dismiss();
        // A recorded video is turned into a 1004 pick here; every other result is passed on
        // unchanged.
        ImageActivityLauncher.dispatchActivityResult(requestCode, resultCode, data, this,
                new ImageActivityLauncher.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int reqCode, int resCode, Intent intent) {
                        // A photo taken or a video recorded from the camera cell is the pick.
                        if (resCode == 1004) {
                            setResult(1004, intent);
                            finish();
                        }
                    }
                });
    }
}
