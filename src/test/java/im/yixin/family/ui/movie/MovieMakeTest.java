/*
 * Drives the photo-movie flow end to end under Robolectric against the test backend. setUp
 * restarts the app with storage mounted and the Gallery provider registered. family() signs up and
 * creates a family, and openGrid and pick write photos into the shared Gallery list and walk the
 * preload and grid screens to the make screen. Each later screen is built from the intent its
 * caller queued, and its result is handed back with returnResult. Waiting is done by polling a
 * condition while the main looper is idled in 100 ms steps.
 */
package im.yixin.family.ui.movie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleListEvent;
import im.yixin.family.proto.service.streamfeed.FeedCursor;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.movie.json.ModelInfoJson;
import im.yixin.media.imagepicker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A photo movie made from the timeline's movie button against the backend replacement: photos
 * picked from the device's gallery (5 to 30), the template's page from the backend shown with the
 * compressed photos, music, name and photos changed on their screens, then the photos uploaded,
 * the movie made and posted to the family, and sharing offered; too few or too many photos
 * refused, a failed upload said so, and a device without storage said so.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieMakeTest {

    /**
     * The application Robolectric built for this test; its cache and files directories and its
     * started-activity queue are read throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FamilySession session;
    private String familyId;
    private List<YXFEvent> events;
    /**
     * The same list object as Gallery.photos, so a file added here is what the provider's next
     * query returns.
     */
    private final List<File> photos = Gallery.photos;
    /**
     * Set by openGrid and used by pick as the screen that receives the grid's result, so openGrid
     * must run first.
     */
    private MoviePreloadActivity preload;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        // The storage state is set before the restart, as templateNotKeptWithoutStorageSaysSo does
        // with a removed state, so the restarted app sees storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.restart();
        // Recording starts after the restart; the storage test restarts again and so records
        // again.
        events = TestApp.record();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registered under the media store authority so the picker's MediaStore queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The list is static and outlives each test, so photos from an earlier test would
        // otherwise still be listed.
        photos.clear();
    }

    @Test
    public void movieMadeFromPickedPhotosIsPostedToTheFamilyAndOffersSharing() throws Exception {
        family("13900005201");
        // Six photos, because one is deleted on the edit screen below and five is the smallest
        // count allowed.
        MovieMakeActivity make = pick(6);
        WebView page = awaitPreview(make);

        // The preview copy is named from the source file: photo-0.png is expected as
        // compressed_photo-0.png.jpg in the cache directory.
        File compressed = new File(app.getCacheDir(), "compressed_" + photos.get(0).getName() + ".jpg");
        assertTrue(lastScript(page).contains("file://" + compressed.getPath()));
        assertTrue(compressed.length() > 0);

        make.findViewById(R.id.movie_music).performClick();
        MovieMusicActivity music = next(MovieMusicActivity.class);
        RecyclerView tracks = (RecyclerView) music.findViewById(R.id.music_list);
        // The track list fills asynchronously, so the "Evening" row may not be bound yet when the
        // screen first opens.
        await(() -> row(tracks, "Evening") != null);
        row(tracks, "Evening").performClick();
        music.findViewById(R.id.right_action).performClick();
        // The chosen track comes back as a URL in the "music" extra, and the make screen must pass
        // that same URL on to the page.
        String evening = returnResult(make, music).getStringExtra("music");
        assertTrue(evening.endsWith("/movie-music-2.mp3"));
        assertTrue(lastScript(page).contains(evening));

        make.findViewById(R.id.movie_name).performClick();
        MovieNameActivity name = next(MovieNameActivity.class);
        ((EditText) name.findViewById(R.id.movie_name_edit)).setText("Our trip");
        name.findViewById(R.id.right_action).performClick();
        // The name screen finishes after its confirm only once the looper has run, so its result
        // is read only after that.
        await(name::isFinishing);
        returnResult(make, name);
        await(() -> lastScript(page).contains("\"title\":\"Our trip\""));

        make.findViewById(R.id.movie_pic).performClick();
        MovieEditPicActivity edit = next(MovieEditPicActivity.class);
        RecyclerView grid = (RecyclerView) edit.findViewById(R.id.pic_list);
        // All six thumbnails must be bound before the first one's delete icon can be found by
        // adapter position.
        await(() -> grid.getChildCount() == 6);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_icon).performClick();
        edit.findViewById(R.id.right_action).performClick();
        // Removing photo 0 of six leaves five in the "pic" list handed back.
        assertEquals(5, ((List<?>) returnResult(make, edit).getSerializableExtra("pic")).size());

        make.findViewById(R.id.right_action).performClick();
        // The success screen starts only after the background upload and making, so this waits
        // rather than reading the queue at once.
        MovieMakeSuccessActivity success = awaitNext(MovieMakeSuccessActivity.class);

        // The make screen closes itself once the success screen is started.
        assertTrue(make.isFinishing());
        assertEquals("Saved to Seaside", ((TextView) success.findViewById(R.id.save_to_family)).getText().toString());
        // The feeds are read back only after the event with this code has arrived.
        TestApp.awaitEvent(events, -1879048189);
        // A cursor at Long.MAX_VALUE reads from the newest feed down, up to 30 feeds.
        session.getFeedManager(familyId).loadFeeds(new FeedCursor(Long.MAX_VALUE, 30, true));
        Common.FeedObject feed = TestApp.<FeedBundleListEvent>awaitEvent(events, -2147418109).getBundles().get(0).getFeed();
        assertEquals(2, feed.getType());
        // The first resource holds photo 1's bytes, not photo 0's, because photo 0 was removed on
        // the edit screen.
        assertArrayEquals(Files.readAllBytes(photos.get(1).toPath()), read(feed.getResources(0).getContent()));
        // The feed's media URL serves the movie page itself, which must carry the chosen title and
        // music and point at the uploaded photo.
        String moviePage = new String(read(feed.getMediaUrl()), "UTF-8");
        assertTrue(moviePage.contains("\"title\":\"Our trip\"") && moviePage.contains(evening));
        assertTrue(moviePage.contains(feed.getResources(0).getContent()));

        ViewGroup share = (ViewGroup) success.findViewById(R.id.share_layout);
        // The first share button carries this tag, and tapping it must start the app's own wxapi
        // entry activity.
        assertEquals("wechat_session", share.getChildAt(0).getTag());
        share.getChildAt(0).performClick();
        Intent wechat = awaitStarted();
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", wechat.getComponent().getClassName());
    }

    @Test
    public void fewerThanFiveOrMoreThanThirtyPhotosRefused() throws Exception {
        family("13900005202");
        // Thirty-one photos: one more than the most that may be chosen.
        ImageGridActivity grid = openGrid(31);
        RecyclerView list = (RecyclerView) grid.findViewById(im.yixin.media.R.id.image_grid_list);
        TextView done = (TextView) grid.findViewById(im.yixin.media.R.id.image_grid_ok);

        // Four ticked, one short of the minimum, so Done must refuse with a toast and leave the
        // grid open.
        check(grid, 4);
        done.performClick();

        assertEquals("Choose at least 5 photos.", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isFinishing());

        // The first row's choose_all ticks the group it heads; after it the counter must read
        // 30/30.
        list.getChildAt(0).findViewById(im.yixin.media.R.id.choose_all).performClick();
        // The adapter holds more items than photos (openGrid waits for that), so position 31 is a
        // photo cell that lies off screen until scrolled to.
        list.scrollToPosition(31);
        // Idling runs the layout pass the scroll asked for, without which
        // findViewHolderForAdapterPosition would find no holder for position 31.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(31).itemView.findViewById(im.yixin.media.R.id.cb_check).performClick();

        assertEquals("Choose at most 30 photos.", ShadowToast.getTextOfLatestToast());
        assertEquals("Done (30/30)", done.getText().toString());
    }

    @Test
    public void failedUploadSaysSoAndClosesTheProgress() throws Exception {
        family("13900005203");
        MovieMakeActivity make = pick(5);
        awaitPreview(make);
        // Deleting photo 2 after the preview has been built makes the later upload of that file
        // fail.
        assertTrue(photos.get(2).delete());

        make.findViewById(R.id.right_action).performClick();
        await(() -> "The movie could not be made. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // The progress dialog shown while making must be closed once the failure is reported.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertFalse(make.isFinishing());
        // Nothing may be started on failure: no success screen and no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void templateNotKeptWithoutStorageSaysSo() throws Exception {
        // Set before the restart so the app comes up without storage; events are then re-recorded
        // because the restart began a new session.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TestApp.restart();
        events = TestApp.record();
        family("13900005204");

        MovieMakeActivity make = pick(5);
        await(() -> "Not enough storage space.".equals(ShadowToast.getTextOfLatestToast()));

        // With no storage the template page is never loaded into the web view at all.
        assertNull(shadowOf((WebView) make.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void screenOpenedWithoutAFamilyClosesWhileKeptTemplatesAreSelected() throws Exception {
        family("13900005205");
        // One template, "Album" with model id 7, is kept before the screen opens, so a kept
        // template exists while the family is missing.
        ModelInfoJson.saveModels(Collections.singletonList(Richmedia.ModelInfo.newBuilder().setModelId(7).setName("Album").build()));

        // Built from a bare intent, so the screen has no family id to work with.
        MovieMakeActivity make = Robolectric.buildActivity(MovieMakeActivity.class).setup().get();
        // One second of looper time lets the screen finish its start-up work and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(make.isFinishing());
        assertEquals(make.getString(R.string.get_data_error_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** Registers, creates the family "Seaside" and waits for the upload tokens. */
    private void family(String phone) throws Exception {
        session = TestApp.register(phone);
        // Family creation waits until the event with this code has arrived.
        TestApp.awaitEvent(events, -2147221503);
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Seaside").build());
        // The id of the created family is kept for loading its feeds later.
        familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
    }

    /** The gallery grid as the timeline's movie button opens it, showing count photos. */
    private ImageGridActivity openGrid(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Every photo is 300 by 450, the same size Gallery reports for its WIDTH and HEIGHT
            // columns.
            Bitmap bitmap = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
            // The red channel i * 8 makes each photo's pixels differ: photo 3 is rgb(24, 100,
            // 200), and the 31 photos of the largest test reach 240 at i = 30, still within 0 to
            // 255.
            bitmap.eraseColor(Color.rgb(i * 8, 100, 200));
            File file = new File(app.getFilesDir(), "photo-" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            photos.add(file);
        }
        // A plain activity is the caller that openMoviePreload starts from.
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMoviePreload(timeline, familyId);
        // The preload screen is queued first and starts the grid itself, so the two are read off
        // the queue in that order.
        preload = next(MoviePreloadActivity.class);
        ImageGridActivity grid = next(ImageGridActivity.class);
        RecyclerView list = (RecyclerView) grid.findViewById(im.yixin.media.R.id.image_grid_list);
        // The adapter holds more items than there are photos, so a count above count means every
        // photo has been loaded.
        await(() -> list.getAdapter().getItemCount() > count);
        return grid;
    }

    /** Picks the first count photos in the grid and goes on to the make screen. */
    private MovieMakeActivity pick(int count) throws Exception {
        ImageGridActivity grid = openGrid(count);
        check(grid, count);
        grid.findViewById(im.yixin.media.R.id.image_grid_ok).performClick();
        // The grid's result goes to the preload screen, which then starts the make screen read off
        // the queue below.
        returnResult(preload, grid);
        return next(MovieMakeActivity.class);
    }

    /** Ticks the first count photos the grid shows. */
    private static void check(ImageGridActivity grid, int count) {
        RecyclerView list = (RecyclerView) grid.findViewById(im.yixin.media.R.id.image_grid_list);
        // Only visible check boxes count, so rows without one are stepped over: with one header
        // row at child 0, a count of 5 clicks children 1 to 5.
        for (int i = 0, ticked = 0; ticked < count; i++) {
            View box = list.getChildAt(i).findViewById(im.yixin.media.R.id.cb_check);
            if (box != null && box.getVisibility() == View.VISIBLE) {
                box.performClick();
                ticked++;
            }
        }
    }

    /**
     * Waits for the first template's page, fetched from the backend and shown; once the page
     * reports it has loaded, the bridge gets the cinema info with the photos compressed for the
     * preview.
     */
    private static WebView awaitPreview(MovieMakeActivity make) throws Exception {
        // The web view may be added to the layout only after the template is fetched, so both its
        // presence and a loaded page are checked.
        await(() -> make.findViewById(R.id.web_view) != null
                && shadowOf((WebView) make.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        WebView page = (WebView) make.findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        // The page loaded must be the kept "Album" template and must define the cinemaInfo
        // function the bridge calls.
        assertTrue(loaded.data.contains("<title>Album</title>") && loaded.data.contains("function cinemaInfo"));
        // Under Robolectric no page loads by itself, so progress 100 is reported by hand; the
        // bridge script is sent only after that.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // The script must trigger cinemaInfo with the slides, which carry the compressed photo
        // paths checked by the caller.
        await(() -> lastScript(page).contains("Trigger('cinemaInfo'") && lastScript(page).contains("slides"));
        return page;
    }

    /**
     * Returns an empty string instead of null, so callers can test contains before any script has
     * run.
     */
    private static String lastScript(WebView page) {
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return script == null ? "" : script;
    }

    /**
     * Returns the laid-out row whose music_name matches exactly, or null while the list has not
     * bound it, which the caller's await polls on.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.music_name);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper, with time passing, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        TestApp.await(() -> {
            // The looper is idled before each check so posted work and messages delayed up to 100
            // ms have run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the one-element array keeps it from
     * inside the lambda instead of polling a second time.
     */
    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits for the start, checks it targets type and builds that screen through create, start and
     * resume.
     */
    private <T extends Activity> T awaitNext(Class<T> type) throws Exception {
        Intent intent = awaitStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads the queue at once, so the start must already have happened; a different screen fails
     * the class name check.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static Intent returnResult(Activity caller, Activity callee) {
        // The callee must already have finished, or its result code and data would not be final.
        assertTrue(callee.isFinishing());
        // The callee's own intent is passed as the request intent, the one the caller's
        // startActivityForResult queued.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        return shadowOf(callee).getResultIntent();
    }

    /**
     * Reads the whole body the URL serves, 8 KB at a time, into a byte array.
     */
    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** The device's gallery: the photos written by the test, newest first. */
    public static class Gallery extends ContentProvider {

        /**
         * Static because Robolectric creates the provider from its class, so the test cannot reach
         * the instance and shares this list instead.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so the cursor has exactly the columns asked
            // for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // MediaStore dates are in seconds, so the clock's milliseconds are divided by 1000.
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < photos.size(); i++) {
                File photo = photos.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // Ids start at 1, one per photo, in the order the test added them.
                        case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[c] = photo.getName(); break;
                        case MediaStore.Images.Media.DATA: row[c] = photo.getPath(); break;
                        case MediaStore.Images.Media.SIZE: row[c] = photo.length(); break;
                        case MediaStore.Images.Media.WIDTH: row[c] = 300; break;
                        case MediaStore.Images.Media.HEIGHT: row[c] = 450; break;
                        case MediaStore.Images.Media.MIME_TYPE: row[c] = "image/png"; break;
                        // Each photo is one second older than the one before: with six photos,
                        // photo-5 is dated five seconds before photo-0.
                        case MediaStore.Images.Media.DATE_ADDED: row[c] = now - i; break;
                        // Every other requested column, such as a folder name, gets "Camera".
                        default: row[c] = "Camera"; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
