/*
 * A blank screen that opens the multi-image picker for a family and hands the picked photos to
 * MovieMakeActivity. onCreate reads the family id; without one it shows an error and closes,
 * otherwise it opens the picker with request code 20. When the picker returns, onActivityResult
 * handles the result and closes this screen in every case, so it never stays behind the next step.
 */
package im.yixin.family.ui.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.family.R;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.stat.StatTracker;
import im.yixin.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoviePreloadActivity extends Activity {
    private String familyId;

    public static void start (Context context, String familyId) {
        Intent intent = new Intent(context, MoviePreloadActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        readFamilyId();
        // readFamilyId has already called finish when the id is missing; this check keeps the
        // picker from opening anyway.
        if (!TextUtils.isEmpty(familyId)) {
            openImagePicker();
        }
    }

    private void readFamilyId() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.show(this, R.string.get_data_error_try_again);
            finish();
        }
    }

    private void openImagePicker() {
        ImagePickerBuilder builder = ImagePickerBuilder.create()
                .setCrop(false)
                .setShowCamera(true)
                .setMaxCount(30)
                .setMinCount(5)
                .setMultiMode(true);

        ImageActivityLauncher.openImageGrid(this, 20, builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20) {
            handlePickResult(resultCode, data);
            // Closes after cancel, failure or success alike; on success MovieMakeActivity has
            // already been started.
            finish();
        }
    }

    private void handlePickResult(int resultCode, Intent data) {
        // A cancelled pick ends silently; any other result code is handled as a pick.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (data == null) {
                ToastUtils.show(this, getString(R.string.photo_choose_fail));
            } else {
                // Picked items come back as a serializable list; a null or empty list counts as a
                // failed pick.
                ArrayList items = (ArrayList) data.getSerializableExtra("extra_result_items");
                if (items == null || items.size() == 0) {
                    ToastUtils.show(this, getString(R.string.photo_choose_fail));
                    return;
                }
                // 统计
                Map<String, String> statMap = new HashMap<>();
                statMap.put("SelectPhotoNumber", items.size() + "");
                StatTracker.trackEvent("MovieSelectPhoto", "Movie", statMap);
                MovieMakeActivity.start(this, familyId, items);
            }
        }
    }
}
