/*
 * Opens a full-screen pager over a list of photos from the starting intent, with a counter that
 * follows the page. The pages come from SaveablePreviewAdapter, which is given the list and a tap
 * listener that closes the screen. The counter is set once at start and again on each page change.
 * The activity returns no result.
 */
package im.yixin.media.imagepicker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.media.MediaFile;
import im.yixin.media.R;
import im.yixin.media.imagepicker.adapter.PreviewPagerAdapter;
import im.yixin.media.imagepicker.adapter.SaveablePreviewAdapter;

import java.util.ArrayList;

/**
 * Shows remote photos large, one page each. A tap closes it; a long press offers to save the
 * photo to the phone.
 */
public class RemoteImagePreviewActivity extends ImageBaseActivity {
    private static final String EXTRA_ITEMS = "extra_image_items";
    private static final String EXTRA_POSITION = "selected_image_position";

    private TextView indexText;
    private ArrayList<MediaFile> items;

    /**
     * @param items the photos, each with its URL as path
     */
    public static void start(Context context, int index, ArrayList<MediaFile> items) {
        Intent intent = new Intent(context, RemoteImagePreviewActivity.class)
                .putExtra(EXTRA_ITEMS, items)
                .putExtra(EXTRA_POSITION, index);
        // Starting an activity from a context that isn't an Activity, such as an application
        // context, needs a new task, or the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_image_preview);
        items = (ArrayList<MediaFile>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        // A missing list gives an empty pager, and the counter stays hidden.
        if (items == null) {
            items = new ArrayList<>();
        }
        indexText = (TextView) findViewById(R.id.image_preview_index);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.image_preview_pager);
        SaveablePreviewAdapter adapter = new SaveablePreviewAdapter(this, items);
        adapter.setTapListener(new PreviewPagerAdapter.OnPreviewTapListener() {
            @Override
            public void onTap(View view, float x, float y) {
                finish();
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }
        });
        // The counter reads the pager's page, not the raw extra, because ViewPager clamps the
        // index: index 5 with 3 photos shows page 3 of 3.
        int index = getIntent().getIntExtra(EXTRA_POSITION, 0);
        viewPager.setCurrentItem(index, false);
        updateIndex(viewPager.getCurrentItem());
    }

    /**
     * position is 0-based and shown 1-based; the counter is hidden unless there are at least two
     * photos.
     */
    private void updateIndex(int position) {
        indexText.setText(getString(R.string.image_preview_index, position + 1, items.size()));
        indexText.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
