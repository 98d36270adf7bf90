/*
 * Lets the user pick up to 99 photos, splits them into date groups listed with the greatest group
 * key first, and publishes each group as its own feed entry. The picker result builds the items
 * list and starts one background location lookup per group. Each lookup fills in its group's place
 * and marks that row selected. Preview, date and location edits share selectedIndex: the click
 * handler stores the row, and the matching result callback reads it and resets it to -1.
 * Publishing waits behind a loading dialog, retrying each second, until every row is selected.
 */
package im.yixin.family.ui.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.services.core.PoiItem;

import im.yixin.util.DrawableUtil;
import im.yixin.util.InputMethodUtil;
import im.yixin.family.R;
import im.yixin.family.dialog.LoadingDialog;
import im.yixin.family.feed2.FeedJobManager;
import im.yixin.family.media.MediaFile;
import im.yixin.family.util.PhotoMetaUtils;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.post.adapter.PhotoPostViewHolder;
import im.yixin.family.ui.post.model.PhotoPostItem;
import im.yixin.geo.geocode.AmapGeocoder;
import im.yixin.geo.model.LocationResult;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.stat.StatTracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImagePickerForPostActivity extends PostBaseActivity implements PhotoPostViewHolder.PhotoPostListener {
    /**
     * Created on the first publish retry and reused after that.
     */
    Handler handler;
    /**
     * Loading dialog shown while publishing waits for location lookups. Cancelling it drops the
     * pending retry.
     */
    Dialog progressDialog = null;
    LinearLayoutManager layoutManager;
    /**
     * One entry per date group, ordered by descending group key. It stays null until the picker
     * result arrives.
     */
    List<PhotoPostItem> items;
    BaseRecyclerAdapter<PhotoPostItem> adapter;
    RecyclerView recyclerView;
    /**
     * Row currently being previewed, re-dated or re-located, or -1 when no such edit is in
     * progress.
     */
    int selectedIndex = -1;

    /**
     * Started from an Activity, the screen returns its result under 12615, the code isPostRequest
     * recognises. From any other context it starts without a result.
     */
    public static void start(Context context, String familyId) {
        Intent intent = new Intent(context, ImagePickerForPostActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 12615);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are built only from the picker result. A recreated activity has nothing to show,
        // so it closes instead of reopening the picker. Without a family id the base class has
        // already finished the screen, and the picker is not opened.
        if (savedInstanceState == null && !isFinishing()) {
            openImagePicker();
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picker_for_post;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so the base class handles the location picker result (12614). That handler
        // calls onPoiResult while selectedIndex is still set.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12612:
                // 12612 is the picker opened in onCreate. Any other result code, or missing data,
                // means nothing was picked, so the screen closes.
                if (resultCode == 1004 && data != null) {
                    ArrayList<MediaFile> picked = (ArrayList<MediaFile>) (data.getSerializableExtra("extra_result_items"));
                    Map<String, List<MediaFile>> groups = PhotoMetaUtils.groupByDate(picked);

                    // Reverses natural string order. compare("a", "b") returns "b".compareTo("a"),
                    // which is positive, so "b" sorts before "a" and the greatest key comes first.
                    final Map<String, List<MediaFile>> dateMap = new TreeMap<String, List<MediaFile>>(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return reverseCompare(o1, o2);
                        }

                        public int reverseCompare(String lhs, String rhs) {
                            return rhs.compareTo(lhs);
                        }
                    });
                    dateMap.putAll(groups);
                    items = new ArrayList<>(dateMap.size());
                    for (Map.Entry<String, List<MediaFile>> en : dateMap.entrySet()) {
                        items.add(new PhotoPostItem(en.getKey(), en.getValue()));
                        //获取位置信息
                        PhotoLocationTask locationTask = new PhotoLocationTask(en.getKey());
                        // Each group gets its own task on the shared pool, so lookups run in
                        // parallel. The task later finds its row by group key, not by position,
                        // because rows may be removed before it finishes.
                        locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, en.getValue());
                    }
                    // Only the first row is marked editable. When that row is deleted, the new
                    // first row takes the flag in the 12613 branch.
                    items.get(0).editable = true;
                    setupViews();
                } else {
                    finish();
                }
                break;

            case 12613:
                // 12613 is the preview-with-delete screen opened from onImageClick for row
                // selectedIndex. The returned list holds the photos the user kept.
                if (resultCode == 1005 && data != null) {
                    List<MediaFile> result = (List) data.getSerializableExtra("extra_image_items");
                    List<MediaFile> selected = items.get(selectedIndex).images;
                    // An empty result means every photo in the group was deleted, so the whole row
                    // goes. With no rows left there is nothing to post and the screen closes.
                    if (result == null || result.size() <= 0) {
                        trackEvent("PhotoPostpageLargeViewDelete");
                        items.remove(selectedIndex);
                        if (items.size() <= 0) {
                            finish();
                            break;
                        } else {
                            adapter.notifyItemRemoved(selectedIndex);
                            if (!items.get(0).editable) {
                                items.get(0).editable = true;
                                adapter.notifyItemChanged(0);
                            }
                        }
                    } else if (result.size() != selected.size()) {
                        items.get(selectedIndex).images = result;
                        adapter.notifyItemChanged(selectedIndex, null);
                        trackEvent("PhotoPostpageLargeViewDelete");
                    } else if (result.size() == selected.size()) {
                        trackEvent("PhotoPostpageLargeViewBack");
                    }
                }
                // Reset for any result code of this request, including a cancelled preview.
                selectedIndex = -1;
                break;
            default:
                break;
        }
    }

    private void setupViews() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new BaseRecyclerAdapter<>(items, new ItemDelegate<PhotoPostItem>() {
            @Override
            public ItemViewHolder<PhotoPostItem> newHolder(ViewGroup parentView, int viewType) {
                // Each row holder reports image, time and location clicks back to this activity
                // through PhotoPostListener.
                return new PhotoPostViewHolder(parentView, inflateItemView(parentView, viewType), ImagePickerForPostActivity.this);
            }

            @Override
            public int getItemType(PhotoPostItem item, int pos) {
                // A single view type, so every row uses the same layout.
                return 0;
            }

            @Override
            public int getLayoutId(int itemType) {
                return R.layout.item_image_pending_post;
            }
        });
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // A transparent drawable serves as the divider, so rows are separated by blank space sized
        // from size_6_dp rather than by a visible line.
        divider.setDrawable(DrawableUtil.createBackground(this, R.color.transparent, R.color.transparent, 0,
                new int[]{-1, getResources().getDimensionPixelSize(R.dimen.size_6_dp)}));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    protected boolean shouldWarnOnCellular() {
        // Adds an image-count condition to the base class's cellular prompt. Groups of 4 and 6
        // images give 10, so the prompt can appear; 9 or fewer never trigger it.
        return getImageCount() > 9;
    }

    @Override
    protected void publish(final boolean confirmed) {
        publishItems(confirmed);
    }

    /**
     * Waits until every row is selected, which happens only when its location task finishes. If
     * any row is still pending, it shows the loading dialog, replaces any earlier retry with one a
     * second later, and returns. The retry calls this method again with the same flag. Once all
     * rows are ready, each is published as a type 0 feed with the row's comment, place, time and
     * images.
     */
    void publishItems(final boolean confirmed) {
        if (items != null && items.size() > 0) {
            for (PhotoPostItem item : items) {
                if (!item.isSelected()) {
                    showProgressDialog();
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Clearing queued retries first keeps at most one pending, even after repeated
                    // post clicks.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            publishItems(confirmed);
                        }
                    }, 1000);
                    return;
                }
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            FamilySession session = SessionManager.getInstance().getCurrentSession();
            if (session != null) {
                FeedJobManager feedJobManager = session.getFeedJobManager();
                // With no feed manager the method returns here without setting a result or
                // closing. With no session at all it skips publishing but still closes below.
                if (feedJobManager == null) {
                    return;
                }
                for (PhotoPostItem item : items) {
                    feedJobManager.publishLocationFeed(0, familyId,
                            item.comment, item.getLocation(), item.getTime(), item.images, confirmed);
                }
            }
            // Result 2 marks a post the user confirmed at the cellular prompt. Every other post
            // returns RESULT_OK.
            setResult(postConfirmed ? 2 : Activity.RESULT_OK);
            finish();
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            // Built on first use and reused afterwards. Cancelling it stops the retry loop, so
            // nothing is published and the screen stays open.
            progressDialog = LoadingDialog.create(this, null, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void openImagePicker() {
        // Photos only, with a camera entry, several at once and up to 99. The result comes back
        // under 12612.
        ImagePickerBuilder builder = ImagePickerBuilder.create()
                .pickVideo(false)
                .setShowCamera(true)
                .setMultiMode(true)
                .setMaxCount(99);
        ImageActivityLauncher.openImageGrid(this, 12612, builder);
    }

    @Override
    public void onImageClick(int itemPos, int imgPos, List<MediaFile> images) {
        // Remembered so the 12613 result can update or remove this row.
        selectedIndex = itemPos;
        ImageActivityLauncher.openImagePreviewDel(this, imgPos, (ArrayList<MediaFile>) images, 12613);
        StatTracker.logSimpleEvent("PhotoPostpageLargeView");
    }

    @Override
    public void onEditTime(int adapterPos) {
        selectedIndex = adapterPos;
        // 0 makes the base class set no upper bound. That happens only when the row's time is
        // later than now; otherwise the picker is capped at the current time.
        long maxDate = System.currentTimeMillis() > items.get(selectedIndex).getTime() ?
                System.currentTimeMillis() : 0;
        showDatePicker(items.get(selectedIndex).getTime(), maxDate);
    }

    @Override
    protected void onDateChanged(long time) {
        if (selectedIndex != -1) {
            // updateTime reports whether the time changed, and the row is redrawn only in that
            // case.
            if (items.get(selectedIndex).updateTime(time)) {
                adapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = -1;
        }
    }

    @Override
    public void onLocationClick(int adapterPos) {
        selectedIndex = adapterPos;
        openLocationPicker(items.get(selectedIndex).location);
    }

    @Override
    protected void onPoiResult(boolean hasPoi, PoiItem item) {
        if (hasPoi) {
            // hasPoi is true for every OK result. A null POI there clears the place to EMPTY with
            // no name.
            items.get(selectedIndex).locationName = item != null ? item.getTitle() : null;
            items.get(selectedIndex).location = (item != null ? AmapGeocoder.fromPoi(item) : LocationResult.EMPTY);
            adapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = -1;
    }

    @Override
    public int getImageCount() {
        // Total images across all groups; for example, rows of 3 and 5 give 8.
        int count = 0;
        for (PhotoPostItem item : items) {
            count += item.images.size();
        }
        return count;
    }

    /**
     * Reused across touches rather than allocated for each event.
     */
    Rect focusedFieldRect = new Rect();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused text field while the keyboard is shown, the keyboard
        // is hidden. Raw screen coordinates are compared with the field's global visible rect. The
        // event still goes to super, whose handler makes the same check.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                if (InputMethodUtil.isKeyboardShown(view)) {
                    view.getGlobalVisibleRect(focusedFieldRect);
                    if (!focusedFieldRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        InputMethodUtil.hideKeyboard(view);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks up one date group's location off the main thread and applies it to the row with the
     * same key.
     */
    class PhotoLocationTask extends AsyncTask<List<MediaFile>, Integer, Pair<LocationResult, Long>> {

        /**
         * Key of the group this task serves. It is used to find the row when the result arrives.
         */
        String folderName;

        PhotoLocationTask(String folder) {
            super();
            this.folderName = folder;
        }

        @Override
        protected Pair<LocationResult, Long> doInBackground(List<MediaFile>... params) {
            return loadLocation(params);
        }

        protected Pair<LocationResult, Long> loadLocation(List<MediaFile>... params) {
            // Works on a copy of the group's list, so the lookup reads a list that no row holds.
            return PhotoMetaUtils.getListLocation(ImagePickerForPostActivity.this, new ArrayList<>(params[0]));
        }

        @Override
        protected void onPostExecute(Pair<LocationResult, Long> result) {
            applyLocation(result);
        }

        protected void applyLocation(Pair<LocationResult, Long> result) {
            if (!isInActivityStack()) {
                return;
            }
            int len = items.size();
            for (int i = 0; i < len; i++) {
                PhotoPostItem item = items.get(i);
                // Matching by key still works after earlier rows were deleted. If this group's own
                // row was deleted, no row matches and the result is dropped.
                if (item.key.equals(folderName)) {
                    if (result != null) {
                        item.location = result.first;
                    }
                    // A null result keeps the row's current location. Any location without an
                    // address becomes EMPTY, and the name is the address POI's title or null.
                    boolean hasLocation = item.location != null && item.location.hasAddress();
                    if (!hasLocation) {
                        item.location = LocationResult.EMPTY;
                    }
                    item.locationName = hasLocation && item.location.getAddress().poi != null ? item.location.getAddress().poi.title : null;
                    // Marking the row selected is what lets publishItems go ahead.
                    item.select();
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
