/*
 * Posts a single video. The picker opened on first creation returns one file, which becomes
 * mediaItem and fills in the thumbnail, shooting date and place. Date and place edits arrive
 * through the base class hooks and update selectedTime and location. publish then sends those
 * values with the comment text as one feed entry. mediaItem is saved across recreation, and the
 * views are rebuilt from it instead of reopening the picker.
 */
package im.yixin.family.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import im.yixin.util.DrawableUtil;
import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.media.FileInfo;
import im.yixin.family.media.LocationFile;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.feed2.FeedJobManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.geo.geocode.AmapGeocoder;
import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.PoiInfo;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.stat.StatTracker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostVideoActivity extends PostBaseActivity {

    private TextView timeText;
    private EditText commentEdit;
    private TextView locationText;
    /**
     * Long.MIN_VALUE ensures the first updateDisplayTime call sees a change for any real time and
     * draws the text.
     */
    private long selectedTime = Long.MIN_VALUE;
    /**
     * Used only to read the year for display formatting. It is separate from the base class's date
     * picker calendar.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The picked video. It is null until the picker returns and is the only value saved in the
     * instance state.
     */
    private LocationFile mediaItem;
    public LocationResult location;
    /**
     * Current year, computed once on first display. Dates within that year are shown without the
     * year.
     */
    private int displayYear = -1;

    /**
     * Same launch rules as the photo screen: request 12615 from an Activity, no result from any
     * other context.
     */
    public static void start(Context context, String familyId) {
        Intent intent = new Intent(context, PostVideoActivity.class);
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
        // Without a family id the base class has already finished the screen.
        if (isFinishing()) {
            return;
        }
        // A fresh start opens the picker. A recreated screen rebinds from the saved item instead;
        // if no item was saved, the views are left unbound.
        if (savedInstanceState == null) {
            openMediaPicker();
        } else {
            mediaItem = (LocationFile) savedInstanceState.getSerializable("media_item");
            if (mediaItem != null) {
                initViews();
                restoreFromItem();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaItem != null) {
            // The cast needs the runtime LocationFile to be Serializable. The value is read back
            // with getSerializable in onCreate.
            outState.putSerializable("media_item", (Serializable) mediaItem);
        }
    }

    private void openMediaPicker() {
        // One video only, with a camera entry labelled for filming. The result comes back under
        // 12612.
        ImagePickerBuilder builder = ImagePickerBuilder.create()
                .pickVideo(true)
                .setShowCamera(true)
                .setMultiMode(false)
                .cameraText(getString(R.string.camera_film))
                .setMaxCount(1);
        ImageActivityLauncher.openImageGrid(this, 12612, builder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_post;
    }

    /**
     * Separate from the base class's private initViews, which already ran in onCreate. This one
     * needs mediaItem for the thumbnail, so it runs only once mediaItem is set.
     */
    private void initViews() {
        timeText = (TextView) findViewById(R.id.txt_display_time);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        // Clicks on the comment field go to onClick, which logs the description tap.
        commentEdit.setOnClickListener(this);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    trackFinishDescription();
                }
                // Returning false lets the default Done handling still run after logging.
                return false;
            }
        });
        locationText = (TextView) findViewById(R.id.txt_location);
        locationText.setOnClickListener(this);

        View dateView = findViewById(R.id.img_edit_time);
        float radius = getResources().getDimension(R.dimen.size_4_dp);
        DrawableUtil.setBackground(dateView,
                DrawableUtil.createStateDrawable(
                        DrawableUtil.createBackground(this, R.color.color_d8d8d8, R.color.color_d8d8d8, radius),
                        DrawableUtil.createBackground(this, R.color.color_d8d8d8, R.color.transparent, radius)));
        dateView.setOnClickListener(this);

        ImageView thumb = (ImageView) findViewById(R.id.img_video_thumb);
        thumb.setOnClickListener(this);
        ViewGroup.LayoutParams params = thumb.getLayoutParams();

        // a quarter of the screen width, less both side margins
        params.width = params.height =
                (DensityUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.size_14_dp) * 2) / 4;
        thumb.setLayoutParams(params);
        GlideImageLoader.loadWithoutTransform(thumb, mediaItem.getName());
    }

    @Override
    public void onClick(View v) {
        // The base class handles the cancel and post buttons first. The ids below belong to this
        // screen.
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.img_edit_time) {
            // 0 leaves the picker without an upper bound when the chosen time is already in the
            // future. Otherwise it is capped at the current time.
            long maxDate = System.currentTimeMillis() > selectedTime ?
                    System.currentTimeMillis() : 0;
            showDatePicker(selectedTime, maxDate);
        } else if (vid == R.id.txt_location) {
            openLocationPicker(location);
        } else if (vid == R.id.img_video_thumb) {
            // Plays the picked file from its start.
            ActivityNavigator.openVideoPlayer(this, mediaItem.getPath(), 0);
            StatTracker.logSimpleEvent("VideoPostpagePreview");
        } else if (vid == R.id.edit_comment) {
            trackEvent("PostpageClickDescription");
        }
    }

    @Override
    protected void onDateChanged(long newDate) {
        updateDisplayTime(newDate);
    }

    @Override
    protected void onPoiResult(boolean hasPoi, PoiItem item) {
        if (hasPoi) {
            // hasPoi is true for every OK result from the place picker. The shown text becomes the
            // new address text, or the default when that text is empty.
            location = AmapGeocoder.fromPoi(item);
            updateAddressText(location.getAddress().text);
        }
    }

    private void restoreFromItem() {
        // An add time of 0 is treated as unknown, and the current time is shown instead.
        updateDisplayTime(mediaItem.getAddTime() == 0 ?
                System.currentTimeMillis() : mediaItem.getAddTime());
        location = mediaItem.getGeoModel();
        if (location == null) {
            location = LocationResult.EMPTY;
        }

        // Only the address POI's title is shown. A missing address or POI falls back to the
        // default text.
        if (location.hasAddress()) {
            PoiInfo infoPoi = location.getAddress().poi;
            String address = infoPoi != null ? infoPoi.title : null;
            updateAddressText(address);
        } else {
            updateAddressText(null);
        }
    }

    private void updateDisplayTime(long date) {
        // Passing the time already shown skips the reformat.
        if (this.selectedTime != date) {
            this.selectedTime = date;
            if (displayYear == -1) {
                calendar.clear();
                calendar.setTimeInMillis(System.currentTimeMillis());
                displayYear = calendar.get(Calendar.YEAR);
            }
            calendar.clear();
            calendar.setTimeInMillis(selectedTime);

            int year = calendar.get(Calendar.YEAR);
            // With displayYear equal to the selected year, the pattern omits the year. A date from
            // any other year gets the four-digit year in front.
            SimpleDateFormat format = displayYear == year
                    ? new SimpleDateFormat("M月d日", Locale.getDefault())
                    : new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
            timeText.setText(getString(R.string.shoot_time_format, format.format(new Date(selectedTime))));
        }
    }

    void updateAddressText(String address) {
        // Null or empty shows the default placeholder string.
        locationText.setText(TextUtils.isEmpty(address) ? getString(R.string.pending_post_default_address)
                : address);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go through the launcher's dispatcher first. When it passes one on, the callback
        // lets the base class handle the 12614 place result and then handles this screen's codes.
        ImageActivityLauncher.dispatchActivityResult(requestCode, resultCode, data, this, new ImageActivityLauncher.ActivityResultCallback() {
            @Override
            public void onActivityResult(int reqCode, int resCode, Intent intent) {
                PostVideoActivity.super.onActivityResult(reqCode, resCode, intent);
                // 1004 carries picked files, whatever the request code.
                if (resCode == 1004) {
                    handlePickedItems(intent);
                } else if (resCode == Activity.RESULT_CANCELED) {
                    // A cancelled place picker keeps the screen open. Any other cancel, such as
                    // leaving the media picker, closes it.
                    if (reqCode != 12614) {
                        // close activity on result canceled.
                        finish();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void handlePickedItems(Intent intent) {
        List<LocationFile> items = (List<LocationFile>) intent.getSerializableExtra("extra_result_items");
        if (items != null && items.size() > 0) {
            // Only the first file is used; the picker is limited to one.
            mediaItem = items.get(0);
            initViews();
            restoreFromItem();
        } else {
            // A missing or empty list closes the screen, since there is nothing to post.
            finish();
        }
    }

    @Override
    protected void publish(boolean post) {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session != null) {
            FeedJobManager feedJobManager = session.getFeedJobManager();
            if (feedJobManager == null) {
                return;
            }
            // Type 1 here, versus 0 for photo groups. The single video goes as a one-element list,
            // with the time the user chose or the file's add time.
            feedJobManager.publishLocationFeed(1,
                    familyId, commentEdit.getEditableText().toString(), location,
                    selectedTime, Arrays.asList(new FileInfo[]{mediaItem}), post);
        }
        // Same result rule as the photo screen: 2 after a confirmed cellular prompt, otherwise
        // RESULT_OK. With no session it still closes without publishing.
        setResult(postConfirmed ? 2 : Activity.RESULT_OK);
        finish();
    }

    void trackFinishDescription() {
        // Logged when Done is pressed in the comment field, with the count fixed at one and the
        // video's duration.
        StatTracker.builder().name("PostpageFinishDescription")
                .put("mediatype", "视频")
                .put("amount", String.valueOf(1))
                .put("duration", String.valueOf(mediaItem.getDuration()))
                .send();
    }
}
