/*
 * Routes Activity results for a photo-choosing flow and handles only request codes 4099, 4100 and
 * 4103. A list returned under 4099 is sent on to an image preview that comes back as 4103, while
 * 4100 and 4103 deliver the chosen MediaFile list. The resolve flag chooses the delivery path:
 * Base64-encode every file on a background task into a map keyed by path, or start one upload per
 * file. The flag also decides what a missing list reports. A null Intent on a handled code shows
 * an error toast and stops the flow.
 */
package im.yixin.family.ui.webview.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.common.status.Base64Util;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadListener;
import im.yixin.media.ImageActivityLauncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityResultHandler {

    /**
     * Delegates with resolve set to true, so picked photos are encoded and returned as a map
     * instead of being uploaded.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode,
                                            Intent data, ResultCallback result) {
        dispatchActivityResult(activity, requestCode, resultCode, data, result, true);
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode,
                                              Intent data, ResultCallback result, boolean resolve) {
        // Result codes other than RESULT_OK and RESULT_CANCELED fall through the switch and
        // produce no callback at all.
        switch (resultCode) {
            case Activity.RESULT_OK:
                dispatchRequest(activity, requestCode, data, result, resolve);
                break;
            case Activity.RESULT_CANCELED:
                // A cancel on any other request code is dropped without a callback;
                // notifyCancelled also tolerates a null callback.
                if (requestCode == 4099
                        || requestCode == 4103
                        || requestCode == 4100) {
                    notifyCancelled(result);
                }
                break;
        }
    }

    public static void dispatchRequest(Activity activity, int requestCode, Intent data,
                                       ResultCallback callback, boolean resolve) {
        // Request code 4100 delivers the returned list directly, 4099 opens the preview, and 4103
        // delivers the preview's selection together with its isOrigin flag; any other code does
        // nothing.
        if (requestCode == 4100) {
            if (!reportMissingIntent(activity, data)) {
                // The unchecked cast expects an ArrayList of MediaFile under "extra_result_items";
                // a different serialized type would throw ClassCastException here.
                ArrayList<MediaFile> items = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
                if (items != null) {
                    deliverPhotos(activity, callback, resolve, false, items);
                } else {
                    // With no list, resolve mode reports onCancel and upload mode reports onError
                    // with a null message, and no toast is shown; callback is called without a
                    // null check, so it must be non-null on this path.
                    if (resolve) {
                        callback.onCancel();
                    } else {
                        callback.onError((String) null);
                    }
                }
            }
        } else if (requestCode == 4099) {
            if (!reportMissingIntent(activity, data)) {
                openPhotoPicker(activity, data);
            }
        } else if (requestCode == 4103) {
            if (!reportMissingIntent(activity, data)) {
                handlePickedPhotos(activity, data, callback, resolve);
            }
        }
    }

    /**
     * Returns true after showing the get_image_error toast when data is null, telling the caller
     * to stop; otherwise it returns false and shows nothing.
     */
    private static boolean reportMissingIntent(Activity activity, Intent data) {
        boolean result;
        if (data == null) {
            ToastUtils.show(activity, activity.getString(R.string.get_image_error));
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * In resolve mode one task encodes the whole list and reports once; otherwise each file gets
     * its own upload and listener, so the callback fires once per successful upload rather than
     * once per batch.
     */
    private static void deliverPhotos(Activity activity, ResultCallback callback,
                                      boolean resolve, boolean isOriginalPhoto,
                                      List<MediaFile> items) {
        if (resolve) {
            PhotoResolveTask task = new PhotoResolveTask(activity, isOriginalPhoto, items, callback);
            // THREAD_POOL_EXECUTOR lets several encoding tasks run in parallel instead of queueing
            // on AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            NosUploader uploader = NosUploader.getInstance();
            for (MediaFile item : items) {
                // Each upload is described by the file's path and MIME type; start, progress,
                // failure and cancel events are ignored, so a failed upload reaches no callback.
                uploader.startUpload(new UploadInfo(item.getPath(), item.getMimeType()),
                    new UploadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long uploaded, long total) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            // A null or empty URL becomes an empty string, so the callback never
                            // receives null from a successful upload.
                            if (TextUtils.isEmpty(url)) {
                                url = "";
                            }
                            if (callback != null) {
                                callback.onError(url);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onCanceled() {

                        }
                    }
                );
            }
        }
    }

    private static void notifyCancelled(ResultCallback callback) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * An empty or missing selection shows photo_choose_fail and ends the flow with no callback;
     * otherwise the preview is opened with 4103, so its result re-enters dispatchRequest and
     * reaches handlePickedPhotos.
     */
    private static void openPhotoPicker(Activity activity, Intent data) {
        ArrayList<MediaFile> selectedItems = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
        if (selectedItems == null || selectedItems.size() == 0) {
            ToastUtils.show(activity, activity.getString(R.string.photo_choose_fail));
            return;
        }
        ImageActivityLauncher.openImagePreview(activity, selectedItems, 4103);
    }

    private static void handlePickedPhotos(Activity activity, Intent data,
                                           ResultCallback callback, boolean resolve) {
        ArrayList<MediaFile> selectedItems = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
        if (selectedItems == null || selectedItems.size() == 0) {
            ToastUtils.show(activity, activity.getString(R.string.photo_choose_fail));
            return;
        }
        // isOrigin defaults to false when the preview does not set it.
        boolean isOriginalPhoto = data.getBooleanExtra("isOrigin", false);
        deliverPhotos(activity, callback, resolve, isOriginalPhoto, selectedItems);
    }

    /**
     * onResult receives a map from file path to Base64 content, and onCancel covers cancellation
     * and a missing list in resolve mode; onError receives either a null message or an uploaded
     * URL.
     */
    public interface ResultCallback {
        void onCancel();
        void onError(String errMsg);
        void onResult(Map<String, String> photos);
    }

    private static class PhotoResolveTask extends AsyncTask<Void, Void, Boolean> {

        private Activity activity;
        private boolean showOrigin;
        private ResultCallback callback;
        List<MediaFile> items;

        public PhotoResolveTask(Activity activity, boolean showOrigin,
                                List<MediaFile> items, ResultCallback callback) {
            this.activity = activity;
            this.showOrigin = showOrigin;
            this.items = items;
            this.callback = callback;
        }

        protected void finishResult(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null or empty list returns null, so no callback fires and onPostExecute gets a
            // null result.
            int n = items == null ? 0 : items.size();
            if (n == 0) {
                return null;
            }

            // LinkedHashMap keeps the selection order; a path listed twice collapses into one
            // entry holding the later encoding.
            Map<String, String> photos = new LinkedHashMap<>(n);
            for (int i = 0; i < n; ++i) {
                String imagePath = items.get(i).getPath();
                String encodedPhoto = Base64Util.encodeFileBase64(imagePath);
                photos.put(imagePath, encodedPhoto);
            }

            // The callback runs inside doInBackground, on a worker thread rather than the UI
            // thread, so receivers must move UI work to the main thread themselves.
            if (callback != null && photos.size() > 0) {
                callback.onResult(photos);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishResult(result);
        }

    }

}
