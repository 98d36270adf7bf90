/*
 * Shared shell for the photo and video post screens. It reads the family id, wires the cancel and
 * post buttons, and supplies date and location pickers whose results reach subclasses through the
 * onDateChanged and onPoiResult hooks. A post click may first show a cellular-data prompt and then
 * calls the subclass's publish with a flag; postConfirmed records whether the prompt's continue
 * button was used. The location picker runs under request 12614 and is handled in onActivityResult
 * here, so subclasses must pass results to super for it to work.
 */
package im.yixin.family.ui.post;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import im.yixin.util.DrawableUtil;
import im.yixin.util.InputMethodUtil;
import im.yixin.util.NetworkUtils;
import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.post.poi.NearbyPoiActivity;
import im.yixin.geo.model.LocationResult;
import im.yixin.stat.StatTracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class PostBaseActivity extends YXFBaseActivity implements View.OnClickListener {
    /**
     * Read from FAMILY_ID in onCreate. When it is empty the screen finishes there without a
     * layout, so subclasses check isFinishing before touching views.
     */
    protected String familyId;
    /**
     * Reset on every post click and set only by the prompt's continue button. Subclasses return
     * result 2 when it is set.
     */
    protected boolean postConfirmed = false;
    Dialog cancelDialog;
    DatePickerDialog datePickerDialog;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Whether the open date picker has an upper bound. It is set on each showDatePicker call.
     */
    private boolean isDateLimited;
    /**
     * Created together with the date listener on first use, then shared by it and showDatePicker.
     */
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        familyId = getIntent().getStringExtra("FAMILY_ID");
        if (TextUtils.isEmpty(familyId)) {
            finish();
        } else {
            setContentView(getLayoutId());
            initViews();
        }
    }

    public abstract int getLayoutId();

    private void initViews() {
        findViewById(R.id.cancelTxt).setOnClickListener(this);
        // Two rounded backgrounds with the same radius, one translucent and one opaque, are
        // combined into a state drawable for the post button.
        float radius = getResources().getDimensionPixelSize(R.dimen.size_4_dp);
        TextView postTxt = ((TextView) findViewById(R.id.postTxt));
        Drawable bg = DrawableUtil.createBackground(this, 0, R.color.color_ffa666_trp, radius);
        Drawable fbg = DrawableUtil.createBackground(this, 0, R.color.color_ffa666, radius);

        DrawableUtil.setBackground(postTxt, DrawableUtil.createStateDrawable(bg, fbg));
        postTxt.setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTxt)).setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTxt:
                showCancelDialog();
                break;
            case R.id.postTxt:
                onPostClicked();
                break;
            default:
                break;
        }
    }

    private void onPostClicked() {
        // Cleared first so a confirmation from an earlier post does not carry over to this one.
        postConfirmed = false;
        // The prompt appears only off Wi-Fi, with Wi-Fi-only upload on, and when the subclass
        // asks. Its negative button publishes with false, its positive one with true.
        if (!NetworkUtils.isWifiConnected(this)
                && PreferenceDatabase.getCurrent().getCommStore().isOnlyWifiUpload()
                && shouldWarnOnCellular()) {
            DialogMaker.createBuilder(this)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.post_under_mobile_data_confirm_msg)
                    .setNegativeButton(R.string.draft_this_post, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            trackWifiOption(true);
                            publish(false);
                        }
                    })
                    .setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postConfirmed = true;
                            publish(true);
                            trackWifiOption(false);
                            // PostpageFinish is logged on the continue path only, not when the
                            // negative button is chosen.
                            trackEvent("PostpageFinish");
                        }
                    }).show();
        } else {
            publish(true);
            trackEvent("PostpageFinish");
        }
    }

    private void trackWifiOption(boolean postAsDraft) {
        HashMap<String, String> param = new HashMap<>();
        // The label records which of the two buttons was chosen.
        param.put("option", postAsDraft ? "存为草稿" : "继续发送");
        StatTracker.logEventWithLabel("WifiWindow", "Window", param);
    }

    /**
     * Subclasses can narrow the prompt. By default every post off Wi-Fi with the Wi-Fi-only
     * setting on is asked.
     */
    protected boolean shouldWarnOnCellular() {
        return true;
    }

    /**
     * Receives true unless the user chose the cellular prompt's negative button.
     */
    protected abstract void publish(boolean post);

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    /**
     * Built once and reused, and not shown again while already visible. The negative button only
     * dismisses; the positive one closes the screen without publishing.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = DialogMaker.createBuilder(PostBaseActivity.this)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.cancel_post_msg)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            trackEvent("PostpageCancel");
                        }
                    }).create();
        }
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * The listener and calendar are created on the first call and reused afterwards. maxDate 0
     * means no upper bound. Any other value is set as the picker's maximum and turns on the check
     * inside the listener.
     */
    protected void showDatePicker(long time, final long maxDate) {
        if (dateSetListener == null) {
            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Clearing before set leaves hour, minute and second at zero. The reported
                    // time is therefore the start of the chosen day in the default time zone.
                    calendar.clear();
                    calendar.set(year, month, dayOfMonth);
                    // A date beyond the limit is dropped without calling onDateChanged.
                    if (!isDateLimited || calendar.getTimeInMillis() <= maxDate) {
                        onDateChanged(calendar.getTimeInMillis());
                        trackEvent("PostpageFinishModifyDate");
                    }
                }
            };
            calendar = Calendar.getInstance();
        }
        calendar.clear();
        calendar.setTimeInMillis(time);
        datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        isDateLimited = maxDate != 0;
        if (isDateLimited) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        // A fixed earliest selectable date, applied every time the picker opens.
        datePickerDialog.getDatePicker().setMinDate(-2209017600000L);
        datePickerDialog.show();
        trackEvent("PostpageModifyDate");
    }

    /**
     * Empty hook. Subclasses receive the start time of the chosen day here.
     */
    protected void onDateChanged(long newDate) {
    }

    public void openLocationPicker(LocationResult location) {
        // Identity check: the EMPTY instance, like a location without an address POI, opens the
        // picker without a starting point.
        if (location == LocationResult.EMPTY || location.getAddress().poi == null) {
            NearbyPoiActivity.startForResult(this, 12614);
        } else {
            NearbyPoiActivity.startWithPoi(this, 12614,
                    location.getCoordinate().latitude, location.getCoordinate().longitude,
                    location.getAddress().poi.poiId);
        }
        trackEvent("PostpageClickAddress");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker's result is handled here. Other request codes are left to
        // subclasses.
        if (requestCode == 12614) {
            PoiItem poiItem = null;
            if (resultCode == RESULT_OK) {
                // An OK result may carry no POI_ITEM. That gives a null item, which is logged as
                // HideAddress.
                poiItem = data.getParcelableExtra("POI_ITEM");
            }
            // Any result other than RESULT_OK, cancel included, reaches onPoiResult with hasPoi
            // false and a null item.
            onPoiResult(resultCode == RESULT_OK, poiItem);
            if (resultCode == RESULT_CANCELED) {
                trackEvent("ModifyAddressBack");
            } else if (resultCode == RESULT_OK) {
                trackEvent(poiItem != null ? "SelectAddress" : "HideAddress");
            }
        }
    }

    protected void onPoiResult(boolean hasPoi, PoiItem item) {

    }

    Rect visibleRect = new Rect();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a touch starts outside the focused text field. The event is
        // always passed on, so the tap still reaches its target.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                if (InputMethodUtil.isKeyboardShown(view)) {
                    view.getGlobalVisibleRect(visibleRect);
                    if (!visibleRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        InputMethodUtil.hideKeyboard(view);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void trackEvent(String action) {
        Map<String, String> eventAttr = new HashMap<>(1);
        // Compares the exact runtime class. Only PostVideoActivity itself gets the video label;
        // every other subclass, including ImagePickerForPostActivity, gets the photo label.
        eventAttr.put("mediatype", this.getClass() == PostVideoActivity.class ?
                "视频" : "照片");
        StatTracker.logEvent(action, eventAttr);
    }

    /**
     * 12615 is the request code both shown start methods use when launched from an Activity.
     */
    public static boolean isPostRequest(int req) {
        return req == 12615;
    }
}
