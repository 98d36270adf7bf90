/*
 * Shows a list of photos from the starting intent in a pager with a page counter, and either lets
 * each photo be removed or returns the list to the caller. onCreate reads the list, the start page
 * and the mode, wires the pager and its counter, then shows only the controls of the chosen mode.
 * In delete mode, removals shrink the list and every exit through onBackPressed hands the
 * shortened list back. Otherwise only the done button sets a result.
 */
package im.yixin.media.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import im.yixin.family.media.MediaFile;
import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.adapter.ImagePreviewAdapter;

import java.util.ArrayList;

/**
 * Pages through picked photos. With delete on, each photo can be dropped, and leaving returns
 * 1005 with what is left under "extra_image_items". Otherwise the done button returns RESULT_OK
 * with the photos under "extra_result_items" and "isOrigin".
 */
public class ImagePreviewActivity extends ImageBaseActivity {
    /**
     * These are the extra keys; the items key is also the key of the list returned in delete mode.
     */
    private static final String EXTRA_ITEMS = "extra_image_items";
    private static final String EXTRA_POSITION = "selected_image_position";
    private static final String EXTRA_DELETE = "delete_mode";

    private ArrayList<MediaFile> items;
    private ImagePreviewAdapter adapter;
    private ViewPager viewPager;
    private TextView indexText;
    private boolean deleteMode;

    /**
     * The list goes in as a Serializable extra and is read back with getSerializableExtra;
     * position is the page shown first.
     */
    public static Intent newIntent(Context context, ArrayList<MediaFile> items, int position, boolean deleteMode) {
        return new Intent(context, ImagePreviewActivity.class)
                .putExtra(EXTRA_ITEMS, items)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_DELETE, deleteMode);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // A missing list becomes an empty one, so the counter and delete code can call size and
        // isEmpty without null checks.
        items = (ArrayList<MediaFile>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        deleteMode = getIntent().getBooleanExtra(EXTRA_DELETE, false);

        indexText = (TextView) findViewById(R.id.image_preview_index);
        viewPager = (ViewPager) findViewById(R.id.image_preview_pager);
        adapter = new ImagePreviewAdapter(this, items);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // Scrolls without animation, and ViewPager clamps an out-of-range position to the last
        // page. The counter is set right after, because choosing the page already shown, such as
        // 0, fires no onPageSelected.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), false);
        updateIndex();

        findViewById(R.id.image_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View deleteView = findViewById(R.id.image_preview_delete);
        View okView = findViewById(R.id.image_preview_ok);
        final CheckBox originCheck = (CheckBox) findViewById(R.id.image_preview_origin);
        // Delete mode hides done and the origin box, so its only result comes from onBackPressed.
        if (deleteMode) {
            okView.setVisibility(View.GONE);
            originCheck.setVisibility(View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
            originCheck.setVisibility(ImagePicker.getInstance().isOriginalEnabled() ? View.VISIBLE : View.GONE);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns every photo still in the list, not a selection, together with the
                    // origin box state; a hidden box still reports whatever state it has.
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("extra_result_items", items)
                            .putExtra("isOrigin", originCheck.isChecked()));
                    finish();
                }
            });
        }
    }

    /**
     * Fills the index string with the 1-based page and the count. The min keeps the page number
     * within the count: if the pager still reports index 2 once 2 photos are left, it shows 2 and
     * 2, not 3 and 2. An empty list gives 0 and 0.
     */
    private void updateIndex() {
        indexText.setText(getString(R.string.image_preview_index,
                Math.min(viewPager.getCurrentItem() + 1, items.size()), items.size()));
    }

    /**
     * Removes the photo on the current page. Removing the last one closes the screen through
     * onBackPressed, which returns the empty list with 1005.
     */
    private void deleteCurrent() {
        if (items.isEmpty()) {
            return;
        }
        items.remove(viewPager.getCurrentItem());
        if (items.isEmpty()) {
            onBackPressed();
            return;
        }
        // Only reached with photos left, so the pager refreshes its pages before the counter reads
        // the current page again.
        adapter.notifyDataSetChanged();
        updateIndex();
    }

    @Override
    public void onBackPressed() {
        if (deleteMode) {
            // Set before super, which finishes the activity; outside delete mode no result is set,
            // so the caller gets RESULT_CANCELED.
            setResult(1005, new Intent().putExtra(EXTRA_ITEMS, items));
        }
        super.onBackPressed();
    }
}
