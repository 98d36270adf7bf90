/*
 * Builds a picture movie from a family id and a list of picked pictures: the user picks a template
 * from a horizontal list and sees a preview in a web fragment, shown in a container sized to a
 * fixed height-to-width ratio. Templates come first from a local cache and then from
 * PicMovieService, whose reply arrives through onEvent. Name, picture and music edits come back
 * through onActivityResult and are pushed into the preview. On confirm, UploadPicsTask uploads the
 * pictures one by one and hands their URLs to addPicMovie. The short-URL event that follows
 * publishes a feed entry and opens the success screen.
 */
package im.yixin.family.ui.movie;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;
import im.yixin.util.UriUtil;
import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.cache.pref.UserSettings;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed2.FeedJobManager;
import im.yixin.family.media.MediaFile;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.PicMovieService;
import im.yixin.family.proto.service.media.ModelInfoListResult;
import im.yixin.family.proto.service.media.ShortUrlResult;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.movie.adapter.ModelItemAdapter;
import im.yixin.family.ui.movie.json.ModelInfoJson;
import im.yixin.family.ui.movie.model.ModelItem;
import im.yixin.family.ui.movie.model.MovieData;
import im.yixin.family.ui.webview.MovieMakeWebViewFragment;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadResult;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieMakeActivity extends MovieBaseActivity implements View.OnClickListener {
    private TextView nameView, picView, musicView;
    private RecyclerView modelRecycler;
    private RelativeLayout previewContainer;

    /**
     * Created in setupSystemUi, before initModelList runs, because a cached template list can
     * already reach showPreview, which posts to this handler.
     */
    Handler mainHandler;
    private ArrayList<MediaFile> picList;
    private View rootView;
    private String familyId;
    private String movieName;
    /**
     * Local path of the first picture, shown as the cover.
     */
    private String coverPath;
    private String musicPath;
    /**
     * Template currently chosen. It stays null until a template list arrives, and startMakeTask
     * and onUploaded refuse to make a movie while it is null.
     */
    private Richmedia.ModelInfo selectedModel;
    /**
     * Created by the first showPreview; every method that talks to the preview checks it for null
     * first.
     */
    private MovieMakeWebViewFragment webFragment;
    private BaseRecyclerAdapter modelAdapter;
    private List<ModelItem> modelItems;
    /**
     * URL of the first uploaded picture, set just before addPicMovie; it becomes the cover for the
     * feed entry and the success screen.
     */
    private String movieUrl;

    /**
     * The extra keys "FAMILY_ID" and "pic" must match the ones read in setupSystemUi.
     */
    public static void start(Context context, String familyId, ArrayList<MediaFile> picList) {
        Intent intent = new Intent(context, MovieMakeActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("pic", picList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_movie_make;
    }

    @Override
    protected void initViews() {
        // setupSystemUi must run first because it reads familyId and picList and creates
        // mainHandler, which initModelList may need at once. loadCover runs last so that it sees
        // picList.
        setupSystemUi();
        bindViews();
        bindClickListeners();
        initModelList();
        loadCover();
    }

    private void setupSystemUi() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
        mainHandler = new Handler(getMainLooper());
        // With no family id, the screen shows a toast and finishes; picList then stays null, so
        // checkPicCount would block any submit.
        if (TextUtils.isEmpty(familyId)) {
            ToastUtils.show(this, R.string.get_data_error_try_again);
            finish();
        } else {
            picList = (ArrayList<MediaFile>) getIntent().getSerializableExtra("pic");
        }
    }

    private void bindViews() {
        rootView = findViewById(R.id.make_root);
        nameView = (TextView) findViewById(R.id.movie_name);
        picView = (TextView) findViewById(R.id.movie_pic);
        musicView = (TextView) findViewById(R.id.movie_music);
        modelRecycler = (RecyclerView) findViewById(R.id.movie_model);
        previewContainer = (RelativeLayout) findViewById(R.id.movie_container);

        // The container's size is only known after layout. The listener removes itself so the
        // resize happens exactly once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                adjustContainerSize();
            }
        });
    }

    /**
     * Fits the largest box of height/width ratio 1.6053 into the container. Example: a 1000x2000
     * container has ratio 2.0, so the box is 1000 wide and 1605 high; a 1000x1200 container has
     * ratio 1.2, so the box is 1200 high and (int)(1200/1.6053) = 747 wide.
     */
    private void adjustContainerSize() {
        int ch = previewContainer.getHeight();
        int cw = previewContainer.getWidth();
        int h;
        int w;
        double WH_RATE = 1.6053;
        if ((1.0 * ch / cw) > WH_RATE) {
            // taller than the preview ratio: derive height from width
            w = cw;
            h = (int) (cw * WH_RATE);
        } else {
            // wider than the preview ratio: derive width from height
            h = ch;
            w = (int) (ch / WH_RATE);
        }

        // The cast requires the container's parent to be a FrameLayout; the box is then centered
        // in it.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }

        layoutParams.gravity = Gravity.CENTER;
        previewContainer.setLayoutParams(layoutParams);
    }

    private void bindClickListeners() {
        nameView.setOnClickListener(this);
        picView.setOnClickListener(this);
        musicView.setOnClickListener(this);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setRightText(getString(R.string.sure));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.edit);
    }

    @Override
    protected void onBackClicked() {
        showCancelDialog();
    }

    /**
     * Back goes through this confirmation: "yes" finishes the screen, while "no" or a touch
     * outside only closes the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(this);
        builder.setTitle(R.string.tip).setMessage(R.string.cancel_movie_edit);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.no), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    protected void onRightClicked() {
        submitMovie();
    }

    /**
     * The first picture is the cover. If the list is empty, coverPath keeps its previous value.
     */
    private void loadCover() {
        if (picList != null && picList.size() > 0) {
            coverPath = picList.get(0).getPath();
        }

        if (!TextUtils.isEmpty(coverPath)) {
            GlideImageLoader.loadImage(rootView, coverPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, for example from the music picker, so the preview
        // gets the current music state again.
        refreshWebData();
    }

    private void submitMovie() {
        // The network check runs before the picture-count check, and each check shows its own
        // toast when it fails.
        if (checkNetworkUnavailable()) {
            return;
        } else if (checkPicCount()) {
            return;
        }

        StatTracker.track("MovieSave");
        startMakeTask();
    }

    private boolean checkNetworkUnavailable() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.network_failed_unavailable);
            return true;
        } else {
            return false;
        }
    }

    private boolean checkPicCount() {
        // Needs at least five pictures. For example, with four picks the toast is formatted with 5
        // and nothing is uploaded.
        if (picList == null || picList.size() < 5) {
            ToastUtils.show(this, getString(R.string.choose_min_num, 5));
            return true;
        }

        return false;
    }

    private void startMakeTask() {
        // The preview web view is set up again before the upload starts. picCount is taken now, so
        // onUploaded compares against the list size at submit time.
        pauseWebView();

        PicMovieService service = getMovieService();
        if (service == null || selectedModel == null) {
            ToastUtils.show(this, getString(R.string.movie_make_fail_try_again));
        } else {
            int picCount = picList.size();
            // upload pics and then make movie
            new UploadPicsTask(picCount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The cached models are loaded before modelAdapter exists, so notifyModelChanged skips the
     * refresh on that first pass. The adapter then wraps this same modelItems list, so later clear
     * and add calls show up after notifyDataSetChanged.
     */
    private void initModelList() {
        modelItems = new ArrayList<>();
        updateModelList(ModelInfoJson.loadModels());

        modelRecycler.setLayoutManager(new LinearLayoutManager(this));
        modelAdapter = new BaseRecyclerAdapter<>(modelItems, new ModelItemAdapter(), new ItemClickListener<ModelItem>() {
            @Override
            public void onItemClick(View view, int position, ModelItem data) {
                if (data != null) {
                    selectModel((Richmedia.ModelInfo) data.data);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, ModelItem data) {
                return false;
            }
        });

        modelRecycler.setHasFixedSize(true);
        modelRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        modelRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        modelRecycler.setAdapter(modelAdapter);

        // The fresh list arrives later through onEvent and replaces the cached one.
        requestModelList();
    }

    private void selectModel(Richmedia.ModelInfo model) {
        // Choosing the template that is already selected does nothing. A new choice records a
        // stat, resets movieName to the template's name (replacing any name the user typed),
        // raises the stored model time to the largest value seen, moves the check mark and
        // refreshes the preview.
        if (selectedModel == null || selectedModel.getModelId() != model.getModelId()) {

            selectedModel = model;

            HashMap<String, String> labels = new HashMap<>();
            labels.put("SelectThemeName", selectedModel.getName());
            StatTracker.track("MovieSelectTheme", "Movie", labels);
            movieName = model != null ? model.getName() : null;

            UserSettings commStore = PreferenceDatabase.getCurrent().getCommStore();
            if (model.getTime() > commStore.getMovieModelTime()) {
                commStore.setMovieModelTime(model.getTime());
            }

            refreshModelChecked(model);
            showPreview(model);
        }
    }

    private void showPreview(Richmedia.ModelInfo info) {
        // The first template creates the fragment from the template's content URL; later templates
        // only pass the new model info to the existing fragment.
        if (webFragment == null) {
            showWebFragment(info.getContent());
        } else {
            webFragment.onModelInfoReceived(info);
        }

        // One second later the full title, picture and audio data is loaded into the preview.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshWebFragment();
            }
        }, 1000);
    }

    private void showWebFragment(String url) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        Fragment fragment = createWebFragment(url);
        tr.replace(R.id.movie_container, fragment);
        // Uses commitAllowingStateLoss because this can run from event callbacks that may arrive
        // after the activity has saved its state.
        tr.commitAllowingStateLoss();
    }

    private Fragment createWebFragment(String url) {
        webFragment = new MovieMakeWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("FAMILY_ID", familyId);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    /**
     * Items whose template id matches are marked selected and all other template items are
     * cleared; items whose data is not a ModelInfo are left as they are.
     */
    private void refreshModelChecked(Richmedia.ModelInfo info) {
        for (ModelItem item : modelItems) {
            if (item.data instanceof Richmedia.ModelInfo) {
                if (((Richmedia.ModelInfo) item.data).getModelId() == info.getModelId()) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
            }
        }

        notifyModelChanged();
    }

    private void requestModelList() {
        PicMovieService service = getMovieService();
        if (service != null) {
            service.fetchMovieModels();
        }
    }

    /**
     * Returns null when no session is active; every caller checks for this.
     */
    private PicMovieService getMovieService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getPicMovieService() : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_name:
                openNameEditor();
                break;
            case R.id.movie_pic:
                openPhotoEditor();
                break;
            case R.id.movie_music:
                openMusicPicker();
                break;
            default:
                break;
        }
    }

    private void openMusicPicker() {
        StatTracker.track("MovieMusic");
        // Passes -1 as the template id when no template has been chosen yet.
        MovieMusicActivity.start(MovieMakeActivity.this, musicPath, selectedModel != null ? selectedModel.getModelId() : -1L);
    }

    private void openPhotoEditor() {
        StatTracker.track("MoviePhoto");
        MovieEditPicActivity.start(MovieMakeActivity.this, picList);
    }

    private void openNameEditor() {
        StatTracker.track("MovieWord");
        MovieNameActivity.start(MovieMakeActivity.this, movieName);
    }

    /**
     * Called from onPause and before uploading; does nothing until the fragment exists.
     */
    private void pauseWebView() {
        if (webFragment != null) {
            webFragment.setupRefreshLayout();
        }
    }

    /**
     * With no music chosen, the fragment only schedules its timeout; otherwise it receives the
     * audio-only JSON.
     */
    private void refreshWebData() {
        if (webFragment != null) {
            if (TextUtils.isEmpty(musicPath)) {
                webFragment.scheduleTimeout();
            } else {
                webFragment.sendCinemaInfo(buildDataJson());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing intent leaves the name, pictures and music as they were.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }

        // Request code 23 goes to the name handler, 24 to the picture handler and 25 to the music
        // handler.
        switch (requestCode) {
            case 23:
                onNameResult(data);
                break;
            case 24:
                onPicResult(data);
                break;
            case 25:
                onMusicResult(data);
                break;
            default:
                break;
        }
    }

    private void onPicResult(Intent data) {
        // Replaces the whole picture list, then reloads the preview and the cover from it.
        picList = (ArrayList<MediaFile>) data.getSerializableExtra("pic");
        refreshWebFragment();
        loadCover();
    }

    private void onMusicResult(Intent data) {
        musicPath = data.getStringExtra("music");
        if (webFragment != null) {
            webFragment.sendCinemaInfo(buildDataJson());
        }
    }

    private void onNameResult(Intent data) {
        movieName = data.getStringExtra("name");
        refreshWebFragment();
    }

    private void refreshWebFragment() {
        if (webFragment != null) {
            webFragment.loadCinemaInfo(buildRequestBuilder(), true);
        }
    }

    /**
     * Carries only the audio URL, for music-only updates.
     */
    private JSONObject buildDataJson() {
        return new MovieData.Builder().setAudioUrl(this.musicPath).toAudioJson();
    }

    /**
     * Title, local pictures and audio, used to reload the preview.
     */
    private MovieData.Builder buildRequestBuilder() {
        return new MovieData.Builder().setTitle(this.movieName).setPictures(this.picList).setAudioUrl(this.musicPath);
    }

    /**
     * Same data as the preview request, except that the uploaded URLs take the place of the local
     * pictures.
     */
    private String buildJsonWithPics(ArrayList<String> uploadedPics) {
        return new MovieData.Builder().setTitle(this.movieName).setAudioUrl(this.musicPath)
                .setSlideUrls(uploadedPics).toUrlJson().toJSONString();
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            // Each event code is cast to its result type; any other code is ignored here after the
            // base class has handled it.
            case -2146959359:
                ModelInfoListResult listResult = (ModelInfoListResult) event;
                onModelListResult(listResult);
                break;
            case -2146959357:
                ShortUrlResult makeResult = (ShortUrlResult) event;
                onMakeResult(makeResult);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the progress dialog that UploadPicsTask left open. An error code goes to
     * ErrorCodeHelper; on success the screen publishes the feed, opens the success screen with the
     * short URL and the cover URL, and finishes.
     */
    private void onMakeResult(ShortUrlResult result) {
        DialogMaker.dismiss();
        if (result.hasCause()) {
            ErrorCodeHelper.handleCode(this, result.getErrorCode());
        } else {
            saveMovieToFamily(result);
            MovieMakeSuccessActivity.start(this, getFamilyName(), this.movieName, result.getUrl(), movieUrl);
            finish();
        }
    }

    /**
     * Returns null when there is no family service or the family is not found.
     */
    private String getFamilyName() {
        String familyName = null;
        FamilyService familyService = getFamilyService();
        Common.FamilyInfo info = null;
        if (familyService != null) {
            info = familyService.getFamily(familyId);
        }

        if (info != null) {
            familyName = info.getName();
        }

        return familyName;
    }

    private FamilyService getFamilyService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getFamilyService() : null;
    }

    /**
     * Publishes a feed entry with the first local picture, the first uploaded URL and the short
     * URL with the movie name added as a "title" query parameter. It does nothing when there is no
     * session or feed job manager.
     */
    private void saveMovieToFamily(ShortUrlResult result) {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session != null) {
            FeedJobManager feedJobManager = session.getFeedJobManager();
            if (feedJobManager != null) {
                MediaFile mediaFile = picList.get(0);
                feedJobManager.publishFeed(
                        2,
                        familyId,
                        "",
                        mediaFile,
                        movieUrl,
                        UriUtil.appendQueryParam(result.getUrl(), "title", movieName),
                        true
                );
            }
        }
    }

    /**
     * On failure the cached list stays on screen. On success the list is replaced and written back
     * to the cache.
     */
    private void onModelListResult(ModelInfoListResult listResult) {
        if (listResult.hasCause()) {
            ToastUtils.show(this, R.string.network_failed_unavailable);
        } else {
            List<Richmedia.ModelInfo> models = listResult.getModels();
            updateModelList(models);
            ModelInfoJson.saveModels(models);
        }
    }

    /**
     * Null or empty input leaves the list unchanged. An earlier selection stays checked if its id
     * is still present. Otherwise the first item is selected through selectModel, which updates
     * the preview. Example: if template 7 was selected and the new list holds ids 3 and 5,
     * template 3 becomes selected.
     */
    private void updateModelList(List<Richmedia.ModelInfo> models) {
        if (models != null && models.size() > 0) {
            modelItems.clear();

            boolean hasMatch = false;
            for (Richmedia.ModelInfo info : models) {
                if (selectedModel != null && selectedModel.getModelId() == info.getModelId()) {
                    hasMatch = true;
                    modelItems.add(new ModelItem(0, info, true));
                } else {
                    modelItems.add(new ModelItem(0, info, false));
                }
            }

            if (!hasMatch) {
                ModelItem item = modelItems.get(0);
                item.selected = true;
                selectModel((Richmedia.ModelInfo) item.data);
            }
            notifyModelChanged();
        }
    }

    @Override
    protected void onPause() {
        // Calls pauseWebView whenever the activity pauses.
        super.onPause();
        pauseWebView();
    }

    private void notifyModelChanged() {
        if (modelAdapter != null) {
            modelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uploads the pictures one after another on the thread pool and stops at the first failure or
     * missing file. A result list shorter than picCount therefore means the upload failed.
     */
    private class UploadPicsTask extends AsyncTask<Void, Void, Void> {
        final ArrayList<String> uploadedPaths;
        int picCount;

        public UploadPicsTask(int picCount) {
            this.picCount = picCount;
            uploadedPaths = new ArrayList<>(picCount);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogMaker.showEmpty(MovieMakeActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            NosUploader uploader = NosUploader.getInstance();

            for (MediaFile pic : picList) {
                try {
                    // Each upload sends the picture's path and MIME type; the second argument is
                    // passed as null.
                    UploadResult result = uploader.upload(new UploadInfo(pic.getPath(), pic.getMimeType()), null);
                    if (!result.isSuccess()) {
                        break;
                    } else {
                        uploadedPaths.add(result.getUrl());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onUploaded(aVoid);
        }

        /**
         * Does nothing if the activity is no longer in the stack. Example: with six pictures, if
         * the third fails only two URLs are collected, 2 != 6, so the dialog closes and a toast
         * appears. On success the dialog stays open until onMakeResult dismisses it.
         */
        protected void onUploaded(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isInActivityStack()) {
                DialogMaker.showEmpty(MovieMakeActivity.this);
                if (uploadedPaths == null || uploadedPaths.size() != picCount) {
                    DialogMaker.dismiss();
                    ToastUtils.show(MovieMakeActivity.this, getString(R.string.movie_make_fail_try_again));
                } else {
                    PicMovieService service = getMovieService();
                    if (service == null || selectedModel == null) {
                        DialogMaker.dismiss();
                        ToastUtils.show(MovieMakeActivity.this, getString(R.string.movie_make_fail_try_again));
                    } else {
                        // The first uploaded URL is kept as the movie cover before the make
                        // request is sent.
                        movieUrl = uploadedPaths.get(0);
                        service.addPicMovie(familyId, selectedModel.getModelId(), buildJsonWithPics(uploadedPaths));
                    }
                }
            }
        }
    }
}
