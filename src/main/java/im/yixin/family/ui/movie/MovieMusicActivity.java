/*
 * Lets the user pick background music for a movie and returns the choice to the caller. The list
 * is requested from the session's PicMovieService and arrives later through onEvent.
 * parseMusicList builds the rows, refreshSelection marks the selected row and plays it, and each
 * click goes back through refreshSelection. selectedMusic is shared state holding either a music
 * link or one of the markers "no_music" or "default_music", and saveAndFinish returns it under
 * "music". One lazily built MediaPlayer is reused for previews and released in onDestroy.
 */
package im.yixin.family.ui.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.PicMovieService;
import im.yixin.family.proto.service.media.ElementInfoListResult;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.BaseRecyclerAdapter;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.movie.adapter.MusicAdapter;
import im.yixin.family.ui.movie.model.MusicItem;
import im.yixin.stat.StatTracker;
import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieMusicActivity extends MovieBaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private RecyclerView musicList;
    private BaseRecyclerAdapter<MusicItem> adapter;
    private List<MusicItem> musicItems;
    /**
     * Holds a music link or the marker "no_music" or "default_music"; a marker is kept as is and
     * is not replaced by the default item's link.
     */
    private String selectedMusic;
    private MediaPlayer mediaPlayer;
    /**
     * Set once parseMusicList inserts a model default; from then on index 1 of musicItems is that
     * default item, which isDefaultPosition and refreshSelection rely on.
     */
    private boolean hasDefaultMusic = false;
    /**
     * Defaults to -1 when the caller passed no model_id.
     */
    private long modelId;

    public static void start (Activity activity, String music, long modelId) {
        Intent intent = new Intent(activity, MovieMusicActivity.class);
        intent.putExtra("music", music);
        intent.putExtra("model_id", modelId);
        // Uses request code 25; the caller reads the chosen value from the "music" extra of the
        // result.
        activity.startActivityForResult(intent, 25);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_movie_music;
    }

    @Override
    protected void initViews() {
        setupSystemUi();
        bindViews();
        setupAdapter();
        // The adapter must exist before the request, because the response handler fills musicItems
        // and notifies the adapter.
        requestMusicList();
    }

    public void setupSystemUi () {
        selectedMusic = getIntent().getStringExtra("music");
        modelId = getIntent().getLongExtra("model_id", -1);
    }

    private void bindViews () {
        musicList = (RecyclerView) findViewById(R.id.music_list);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.choose_music);
    }

    @Override
    protected void onRightClicked() {
        saveAndFinish();
    }

    private void saveAndFinish() {
        stopPlaying();

        // 统计
        StatTracker.trackEvent("MovieMusicSave");

        Intent intent = new Intent();
        // Marker strings go back unchanged, so the caller receives "default_music" rather than the
        // default item's link.
        intent.putExtra("music", selectedMusic);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Position 1 holds the model default only when one was found; otherwise it is the recommend
     * header.
     */
    private boolean isDefaultPosition (int position) {
        return hasDefaultMusic && position == 1;
    }

    private void setupAdapter () {
        musicItems = new ArrayList<>();

        adapter = new BaseRecyclerAdapter<>(musicItems, new MusicAdapter(), new ItemClickListener<MusicItem>() {
            @Override
            public void onItemClick(View view, int position, MusicItem data) {
                // Skips clicks on the row that is already selected. The second test catches the
                // default row, whose path never equals the marker: with a default present and
                // selectedMusic "default_music", tapping position 1 does nothing.
                if (!TextUtils.equals(selectedMusic, data.musicPath)
                        && (!isDefaultPosition(position) || !TextUtils.equals(selectedMusic, "default_music"))) {
                    // The default row is stored as the marker, not its link, so the saved result
                    // stays "default_music".
                    selectedMusic = isDefaultPosition(position) ? "default_music" : data.musicPath;
                    refreshSelection();

                    // 统计
                    reportMusicStat(data);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, MusicItem data) {
                return false;
            }
        });

        musicList.setHasFixedSize(true);
        LinearLayoutManager layoutManager =new LinearLayoutManager(this);
        musicList.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        musicList.setLayoutManager(layoutManager);
        musicList.setAdapter(adapter);
    }

    private void reportMusicStat(MusicItem data) {
        // Reads selectedMusic after the click has updated it, so the event reflects the new
        // choice.
        if ("no_music".equals(selectedMusic)) {
            StatTracker.trackEvent("MovieNoMusic");
        } else if ("default_music".equals(selectedMusic)) {
            StatTracker.trackEvent("MovieDefaultMusic");
        } else {
            Map<String, String> statMap = new HashMap<>();
            statMap.put("MovieMusicName", data.label);
            StatTracker.trackEvent("MovieAllMusic", "Movie", statMap);
        }
    }

    private void requestMusicList() {
        PicMovieService service = getMusicService();

        if (service != null) {
            // 请求音乐列表，结果通过 ElementInfoListResult 事件返回
            service.fetchMovieMusic();
        }
    }

    private PicMovieService getMusicService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getPicMovieService() : null;
    }

    private void playMusic (final String musicPath) {
        // An empty path or the "no_music" marker plays nothing; refreshSelection has already
        // stopped the previous track.
        if (!TextUtils.isEmpty(musicPath) && !"no_music".equals(musicPath)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, R.string.network_failed_unavailable);
            } else {
                // setDataSource is only valid on an idle player, which a fresh instance or the
                // reset in stopPlaying provides.
                initPlayer();

                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(musicPath);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    // Preparation runs in the background: playback starts in onPrepared, and load
                    // failures reach onError.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        }
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // On KitKat and later, a SubtitleController built by reflection is attached through
            // setSubtitleAnchor, with its mHandler field replaced by a new Handler. Any failure in
            // this block is swallowed, and the player is then used without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 通过反射为 MediaPlayer 设置 SubtitleController
                try {
                    Class<?> timeProviderClass = Class.forName("android.media.MediaTimeProvider");
                    Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
                    Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                    Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");
                    Constructor<?> constructor = subtitleControllerClass.getConstructor(new Class[]{Context.class, timeProviderClass, listenerClass});
                    Object subtitleInstance = constructor.newInstance(new Object[]{this, null, null});
                    Field f = subtitleControllerClass.getDeclaredField("mHandler");

                    f.setAccessible(true);
                    try {
                        f.set(subtitleInstance, new Handler());
                    } catch (IllegalAccessException e) {
                    } finally {
                        f.setAccessible(false);
                    }

                    Method setSubtitleAnchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", new Class[]{subtitleControllerClass, anchorClass});
                    setSubtitleAnchor.invoke(mediaPlayer, subtitleInstance, null);
                } catch (Exception e) {
                }
            }
        }
    }

    private void refreshSelection() {
        boolean matched = false;
        for (MusicItem item : musicItems) {
            // Type 1 is the recommend header, which never carries a selection flag.
            if (item.type != 1) {
                if (TextUtils.equals(selectedMusic, item.musicPath)) {
                    item.selected = true;
                    matched = true;
                } else {
                    item.selected = false;
                }
            }
        }

        String playing = selectedMusic;
        // This is the fallback when no row path matched. For example, if the screen opens with
        // "default_music", no path equals the marker, so row 1 is flagged, selectedMusic stays the
        // marker, and the default's link is played.
        if (!matched && hasDefaultMusic) {
            MusicItem defaultItem = musicItems.get(1);
            defaultItem.selected = true;
            selectedMusic = "default_music";
            playing = defaultItem.musicPath;
        }

        // Stopping and resetting before the new source is set restarts the preview from the
        // current selection on every refresh.
        adapter.notifyDataSetChanged();
        stopPlaying();
        playMusic(playing);
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        switch (event.getCode()) {
            // This code carries the music list response.
            case -2146959358:
                // 音乐列表请求结果
                onMusicResponse((ElementInfoListResult) event);
                break;
            default:
                break;
        }
    }

    private void onMusicResponse(ElementInfoListResult event) {
        // On failure the rows stay as they were and no selection is refreshed.
        if (event.hasCause()) {
            ToastUtils.show(this, R.string.network_failed_unavailable);
        } else {
            List<Richmedia.ElementInfo> elements = event.getElements();
            parseMusicList(elements);
            refreshSelection();
        }
    }

    private void parseMusicList(List<Richmedia.ElementInfo> elements) {
        if (elements != null) {
            // After parsing, index 0 is "no_music" (type 3), index 1 is the recommend header (type
            // 1), and the offered tracks (type 0) follow. A null list adds no rows.
            musicItems.add(new MusicItem(3, getString(R.string.movie_no_use_music), "no_music"));
            musicItems.add(new MusicItem(1, getString(R.string.recommend)));
            for (Richmedia.ElementInfo ele : elements) {
                // Keeps only tracks with model id 0 or tied to this modelId.
                if (ele.getModelId() == 0 || ele.getModelId() == modelId) {
                    MusicItem item = toMusicItem(ele);
                    if (ele.getDefault() == 1 && ele.getModelId() == modelId) {
                        item.label = getString(R.string.default_music);
                        // Inserting at 1 pushes the header to index 2 and puts the default where
                        // isDefaultPosition and refreshSelection expect it. If several elements
                        // qualify, the last one ends up at index 1.
                        musicItems.add(1, item);
                        hasDefaultMusic = true;
                    } else {
                        musicItems.add(item);
                    }
                }
            }
        }
    }

    @NonNull
    private MusicItem toMusicItem(Richmedia.ElementInfo ele) {
        return new MusicItem(0, ele.getName(), ele.getLink());
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base teardown, so no preview keeps playing after the
        // screen is gone.
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        stopPlaying();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that a later initPlayer builds a new instance instead of reusing a
            // released one.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // mp and mediaPlayer are the same instance, the only player this activity prepares.
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.show(this, R.string.network_failed_unavailable);
        // Returning false leaves the error unhandled, so MediaPlayer goes on to its completion
        // listener; none is set here.
        return false;
    }
}
