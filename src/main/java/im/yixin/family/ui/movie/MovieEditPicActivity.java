/*
 * Lets the user reorder, delete and add movie pictures, then returns the list in the "pic" extra.
 * The intent's list is copied into selectedPics, and the grid adapter shows that list directly.
 * Drags swap entries in it, deletes remove entries, and picker results are appended. Deleting is
 * refused at 5 pictures or fewer, saving needs at least 5, and adding is refused at 30 or more.
 * The picker is also capped at the slots left.
 */
package im.yixin.family.ui.movie;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.movie.adapter.PicAdapter;
import im.yixin.media.ImageActivityLauncher;
import im.yixin.media.imagepicker.config.ImagePickerBuilder;
import im.yixin.stat.StatTracker;

import java.util.ArrayList;
import java.util.Collections;

public class MovieEditPicActivity extends MovieBaseActivity implements View.OnClickListener{

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 20;

    /**
     * Used as the upper limit on the number of pictures, not as a paging size.
     */
    private static final int PAGE_SIZE = 30;

    private static final int MIN_SELECTED = 5;

    private ImageView addPicButton;

    private RecyclerView picRecycler;

    private ItemTouchHelper dragHelper;

    private BaseRecyclerAdapter<MediaFile> picAdapter;

    private ArrayList<MediaFile> initialPics;

    private ArrayList<MediaFile> selectedPics = new ArrayList<>();

    /**
     * Becomes true on the first drag, so the change stat is tracked once per screen.
     */
    boolean picChanged;

    public static void start(Activity activity, ArrayList<MediaFile> pics){
        Intent intent = new Intent(activity, MovieEditPicActivity.class);
        intent.putExtra("pic", pics);
        // The caller gets the result under request code 24, with the edited list in the "pic"
        // extra.
        activity.startActivityForResult(intent, 24);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_movie_pic;
    }

    @Override
    protected void initViews() {

        // readIntent must run before setupRecycler, whose loadInitialPics copies initialPics.
        readIntent();

        bindViews();

        bindListeners();

        setupRecycler();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Null when the extra is absent, which leaves the grid empty.
        initialPics = (ArrayList<MediaFile>) intent.getSerializableExtra("pic");
    }

    private void bindViews() {
        addPicButton = (ImageView) findViewById(R.id.movie_add_pic);
        picRecycler = (RecyclerView) findViewById(R.id.pic_list);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.edit);
    }

    @Override
    protected void onRightClicked() {
        savePics();
    }

    private void savePics() {
        // 编辑完后点击右上角保存
        if (!isBelowMinimum()) {
            StatTracker.track("MoviePhotoSave");

            Intent intent = new Intent();
            // The extra carries the current list, including the drag order and any additions.
            intent.putExtra("pic", selectedPics);
            setResult(RESULT_OK, intent);

            finish();
        }

    }

    private void bindListeners() {
        addPicButton.setOnClickListener(this);
    }

    private void setupRecycler() {
        loadInitialPics();

        // Four columns. Fixed size tells the RecyclerView that content changes do not resize it.
        picRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        picRecycler.setHasFixedSize(true);

        picAdapter = new BaseRecyclerAdapter<>(selectedPics, new PicAdapter(new PicAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position, String url) {
                // Deletes only while there are more than 5 pictures. At exactly 5, the minimum
                // toast shows instead.
                if (!MovieEditPicActivity.this.isAtMinForDelete()) {
                    StatTracker.track("MovieDeletePhoto");

                    // Removes by the adapter position. A full notify follows so the remaining rows
                    // rebind with their new positions.
                    selectedPics.remove(position);

                    notifyPicsChanged();
                }
            }
        }));
        picRecycler.setAdapter(picAdapter);

        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // All four drag directions suit the grid. Swipe flags are 0, so swiping is off.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // 统计
                if (!picChanged) {
                    picChanged = true;
                    StatTracker.track("MovieChangePhoto");
                }

                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();

                // 数据顺序交换
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(selectedPics, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(selectedPics, i, i - 1);
                    }
                }

                picAdapter.notifyItemMoved(fromPosition, toPosition);

                // 刷新移动范围内的条目
                int min, moved;
                if (fromPosition < toPosition) {
                    min = fromPosition;
                } else {
                    min = toPosition;
                }
                moved = Math.abs(fromPosition - toPosition);
                // Rebinds every position between the two ends. Moving from 1 to 4 gives min 1 and
                // a count of 4, which covers positions 1 to 4.
                picAdapter.notifyItemRangeChanged(min, moved + 1);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 不处理滑动
            }
        });

        dragHelper.attachToRecyclerView(picRecycler);
    }

    private boolean isAtMinForDelete() {
        // Blocks at 5 or fewer, so a delete never takes the count from 5 or more down to fewer
        // than 5.
        if (selectedPics.size() <= MIN_SELECTED) {
            ToastUtils.show(this, getString(R.string.choose_min_num, MIN_SELECTED));
            return true;
        }
        return false;
    }

    private boolean isBelowMinimum() {
        if (selectedPics.size() < MIN_SELECTED) {
            ToastUtils.show(this, getString(R.string.choose_min_num, MIN_SELECTED));
            return true;
        }
        return false;
    }

    private boolean isAtMaximum() {
        // Blocks at 30 or more, with a toast naming the limit.
        if (selectedPics.size() >= PAGE_SIZE) {
            ToastUtils.show(this, getString(R.string.choose_max_num, PAGE_SIZE));
            return true;
        }
        return false;
    }

    private void loadInitialPics() {
        if (initialPics != null) {
            selectedPics.addAll(initialPics);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_add_pic:
                pickPhotos();
                break;
        }
    }

    private void pickPhotos() {
        if (!isAtMaximum()) {
            StatTracker.track("MovieAddPhoto");

            ImagePickerBuilder builder = ImagePickerBuilder.create()
                    .setShowCamera(false)
                    .setMultiMode(true)
                    .setMaxCount(PAGE_SIZE - selectedPics.size());

            ImageActivityLauncher.openImageGrid(this, REQUEST_PHOTO, builder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO) {
            handlePickResult(resultCode, data);
        }
    }

    private void handlePickResult(int resultCode, Intent data) {
        // A cancel returns silently. Any other result code with missing data or an empty list
        // shows the failure toast.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (data == null) {
            ToastUtils.show(this, getString(R.string.photo_choose_fail));
        } else {
            ArrayList<MediaFile> files = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
            if (files == null || files.size() == 0) {
                ToastUtils.show(this, getString(R.string.photo_choose_fail));
                return;
            }
            // Picked files are appended after the existing pictures.
            selectedPics.addAll(files);
            notifyPicsChanged();
        }
    }

    private void notifyPicsChanged() {
        picAdapter.notifyDataSetChanged();
    }

}
