/*
 * Exercises posting photos and videos from the timeline under Robolectric against the test
 * backend, on a screen 3000dp tall so long lists keep more rows laid out at once, which helpers
 * reading getChildAt depend on. DeviceMedia answers media store queries from two static lists that
 * takePhoto and recordVideo fill with files under DCIM/Camera, and setUp clears both. Each test
 * signs up through family(), opens the timeline and walks the publish button, post screen and
 * picker, building each screen from the intent its caller queued and handing results back with
 * receiveResult. The timeline's texts and the feeds read back from the server are then checked.
 * The forPost, postController and forPlace fields carry the last post or place screen between
 * helpers, so startPost must run before backToTimeline or recreate, and openPlaces before
 * choosePlace.
 */
package im.yixin.family.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleListEvent;
import im.yixin.family.proto.service.streamfeed.FeedCursor;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.post.poi.NearbyPoiActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.media.imagepicker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Photos picked from the device and posted from the timeline's publish button, against the backend
 * replacement: one feed per shooting day with its caption, uploaded in the background and shown on
 * the timeline; a failed upload offered for retry; off Wi-Fi with Wi-Fi-only upload on, a big post
 * waits for Wi-Fi, and is not uploaded once its account has signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ImagePickerForPostActivityTest {

    private FamilySession session;
    private List<YXFEvent> events;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
        // Both lists are static and outlive each test, so files from an earlier test would
        // otherwise still be listed.
        DeviceMedia.photos.clear();
        DeviceMedia.videos.clear();
        // Registered under the "media" authority, the media store's, so the picker's queries for
        // images and videos reach DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The device's media store: the photos and videos the test put in the camera folder. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static because Robolectric creates the provider from its class, so the test fills these
         * lists instead of the instance.
         */
        static final List<File> photos = new ArrayList<>();
        static final List<File> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Video queries use URIs whose path contains "/video/"; every other URI is answered
            // from the photo list.
            boolean video = uri.getPath().contains("/video/");
            List<File> files = video ? videos : photos;
            // Runs from the last file added to the first, so the newest comes first, while _ID
            // stays i + 1 and a file keeps the same id whatever the order.
            for (int i = files.size() - 1; i >= 0; i--) {
                File photo = files.get(i);
                List<Object> row = new ArrayList<>();
                for (String column : columns) {
                    switch (column) {
                        case MediaStore.MediaColumns._ID: row.add(i + 1); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row.add(photo.getName()); break;
                        case MediaStore.MediaColumns.DATA: row.add(photo.getPath()); break;
                        case MediaStore.MediaColumns.SIZE: row.add(photo.length()); break;
                        // Width and height are 4 for every item, photo or video.
                        case MediaStore.MediaColumns.WIDTH: row.add(4); break;
                        case MediaStore.MediaColumns.HEIGHT: row.add(4); break;
                        case MediaStore.MediaColumns.MIME_TYPE: row.add(video ? "video/mp4" : "image/jpeg"); break;
                        // Every item reports 3000 ms, the duration the video test expects on the
                        // uploaded resource.
                        case MediaStore.MediaColumns.DURATION: row.add(3000); break;
                        // The date comes from the file's modification time in seconds, which
                        // takePhoto sets, so the time a test passes decides a photo's shooting
                        // day.
                        case MediaStore.MediaColumns.DATE_ADDED: row.add(photo.lastModified() / 1000); break;
                        default: row.add("Camera"); break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File takePhoto(String name, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Five bytes whose middle one comes from the name's hash, so differently named photos
        // usually differ in content, which the content sets compare.
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) name.hashCode(), (byte) 0xff, (byte) 0xd9});
        out.close();
        // The time set here becomes the DATE_ADDED that DeviceMedia reports.
        file.setLastModified(time);
        DeviceMedia.photos.add(file);
        return file;
    }

    /** A short clip: an MP4 file type box and a little data. */
    private static File recordVideo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1',
                0, 0, 0, 8, 'm', 'd', 'a', 't'});
        out.close();
        DeviceMedia.videos.add(file);
        return file;
    }

    /** The device's last known position, as its GPS has it. */
    private static void locateDeviceAt(double latitude, double longitude) {
        // Fine location must be granted before the app can read the fix set below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it is the device's latest position.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Advances the main looper 100 ms at a time and sleeps 10 ms of real time per step so
     * background threads can run: idle(1000) is ten steps and about 100 ms of wall time.
     */
    private static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }


    private String family(String phone) throws Exception {
        session = TestApp.register(phone);
        // Recording starts only after registration, so the list holds the family's events and
        // those after it.
        events = TestApp.record();
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        // Returns the id of the created family "Home", used to read its feeds back from the
        // server.
        return TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
    }

    /** The timeline as the app opens it after sign-in. */
    private TimelineActivity openTimeline() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startTimeline(caller);
        // The timeline is built from the intent startTimeline queued on the caller, so it gets the
        // extras the app passes.
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        // Two seconds of looper time let the timeline finish its first load.
        idle(2000);
        return timeline;
    }

    /**
     * From the timeline's publish button to the post screen, with every photo of the device
     * picked, a day at a time, in the picker's grid.
     */
    private ImagePickerForPostActivity pickAllPhotos(TimelineActivity timeline) throws Exception {
        ImagePickerForPostActivity post = startPost(timeline, R.id.timeline_publish_photo, ImagePickerForPostActivity.class);
        ShadowActivity.IntentForResult forGrid = started(post, ImageGridActivity.class);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, forGrid.intent).setup().get();
        final RecyclerView cells = (RecyclerView) grid.findViewById(R.id.image_grid_list);
        // Cells arrive only after the media query, so they are waited for before the day headers
        // are clicked.
        await(() -> cells.getChildCount() > 0);
        // Each row that has a choose_all control heads one day, so clicking all of them picks
        // every photo the grid shows.
        for (int i = 0; i < cells.getChildCount(); i++) {
            View day = cells.getChildAt(i).findViewById(R.id.choose_all);
            if (day != null) {
                day.performClick();
            }
        }
        grid.findViewById(R.id.image_grid_ok).performClick();
        // The grid's result is handed back with the grid's own request intent, as the post
        // screen's startActivityForResult queued it.
        Shadows.shadowOf(post).receiveResult(forGrid.intent, Shadows.shadowOf(grid).getResultCode(),
                Shadows.shadowOf(grid).getResultIntent());
        // The comment box appears only once the post screen has taken the picked photos.
        await(() -> post.findViewById(R.id.edit_comment) != null);
        return post;
    }

    /** From the timeline's publish button, through its panel's button, to the post screen. */
    private <T extends PostBaseActivity> T startPost(TimelineActivity timeline, int button, Class<T> type) throws Exception {
        timeline.findViewById(R.id.timeline_publish_overlay_open).performClick();
        // The panel opens with an animation, which needs looper time and then a drawn frame before
        // its buttons can be tapped.
        idle(1000);
        render(timeline);
        timeline.findViewById(button).performClick();
        // Kept so backToTimeline can hand the post screen's result back with the matching request
        // intent.
        forPost = started(timeline, type);
        // Kept so a test can recreate the post screen, as turning the screen does.
        postController = Robolectric.buildActivity(type, forPost.intent).setup();
        return type.cast(postController.get());
    }

    /**
     * Set by startPost and read by backToTimeline, so a post screen must be started through
     * startPost.
     */
    private ShadowActivity.IntentForResult forPost;
    /**
     * The controller of the last post screen started; recreate on it rebuilds that screen.
     */
    private ActivityController<? extends PostBaseActivity> postController;

    private static void onWifi() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of type Wi-Fi, so the app sees the device as on Wi-Fi.
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the video post screen from the timeline and picks the gallery's first video. */
    private PostVideoActivity pickVideo(TimelineActivity timeline) throws Exception {
        PostVideoActivity post = startPost(timeline, R.id.timeline_publish_video, PostVideoActivity.class);
        ShadowActivity.IntentForResult forGrid = started(post, ImageGridActivity.class);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, forGrid.intent).setup().get();
        idle(1000);
        ((RecyclerView) grid.findViewById(R.id.image_grid_list)).getChildAt(1).performClick();
        Shadows.shadowOf(post).receiveResult(forGrid.intent, Shadows.shadowOf(grid).getResultCode(),
                Shadows.shadowOf(grid).getResultIntent());
        // Half a second lets the post screen take the picked video.
        idle(500);
        return post;
    }

    /** Leaves the post screen with its result back on the timeline. */
    private void backToTimeline(PostBaseActivity post, TimelineActivity timeline) throws Exception {
        // The post screen must have finished, or its result code and data would not be final.
        assertTrue(post.isFinishing());
        Shadows.shadowOf(timeline).receiveResult(forPost.intent, Shadows.shadowOf(post).getResultCode(),
                Shadows.shadowOf(post).getResultIntent());
    }

    /** The family's feeds as the server has them, newest first. */
    private List<FeedBundle> serverFeeds(String familyId) throws Exception {
        // Cleared first so awaitEvent returns this load's feed list, not one from an earlier load.
        events.clear();
        session.getFeedManager(familyId).loadFeeds(new FeedCursor(Long.MAX_VALUE, 30, true));
        return TestApp.<FeedBundleListEvent>awaitEvent(events, -2147418109).getBundles();
    }

    /**
     * Joins the text of every visible TextView depth first, one per line, and skips any subtree
     * that is not visible, so a hidden "Waiting for Wi-Fi" label does not count.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                all.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return all.toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 1000 tries of 100 ms of looper time each, about 100 seconds, failing with
        // "timed out".
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1000);
            idle(100);
        }
    }

    @Test
    public void photosOfTwoDaysArePostedAsTwoFeedsWithCaptionAndShownOnTimeline() throws Exception {
        String home = family("13900002101");
        long now = System.currentTimeMillis();
        // The first two photos are a minute apart today and the third three days earlier (3 * 24 *
        // 3600 * 1000 = 259,200,000 ms), so the photos span two shooting days and should become
        // two feeds.
        File first = takePhoto("a.jpg", now - 60000);
        File second = takePhoto("b.jpg", now);
        File older = takePhoto("c.jpg", now - 3 * 24 * 3600 * 1000L);
        final TimelineActivity timeline = openTimeline();
        ImagePickerForPostActivity post = pickAllPhotos(timeline);

        ((EditText) post.findViewById(R.id.edit_comment)).setText("Picnic");
        post.findViewById(R.id.postTxt).performClick();
        idle(1000);
        backToTimeline(post, timeline);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) timeline.findViewById(R.id.recycler_view);
                // Done once no timeline_card remains in the list, the caption shows and three
                // photos are laid out across the list's rows.
                return list.findViewById(R.id.timeline_card) == null && texts(list).contains("Picnic")
                        && countPhotos(list) == 3;
            }
        });

        List<FeedBundle> feeds = serverFeeds(home);
        assertEquals(2, feeds.size());
        // The two feeds are told apart by their resource count, two for today, because their order
        // is not asserted.
        FeedBundle today = feeds.get(0).getFeed().getResourcesCount() == 2 ? feeds.get(0) : feeds.get(1);
        FeedBundle earlier = today == feeds.get(0) ? feeds.get(1) : feeds.get(0);
        assertEquals(contents(first, second), contents(today.getFeed().getResourcesList()));
        assertEquals(contents(older), contents(earlier.getFeed().getResourcesList()));
        // The caption goes only onto today's feed, as its first comment; the older feed carries
        // none.
        assertEquals("Picnic", today.getComment(0).getComment().getContent());
        assertEquals(0, earlier.getCommentCount());
    }

    private static int countPhotos(RecyclerView list) {
        int photos = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View layout = list.getChildAt(i).findViewById(R.id.timeline_assorted_photo);
            // Each row's photo count is the number of children of its timeline_assorted_photo
            // layout; rows without one add nothing.
            photos += layout == null ? 0 : ((ViewGroup) layout).getChildCount();
        }
        return photos;
    }

    /** The bytes of the files, in a set. */
    private static Set<String> contents(File... files) throws Exception {
        // Arrays.toString of each file's bytes in a set, so two lists compare equal whatever their
        // order.
        Set<String> contents = new HashSet<>();
        for (File file : files) {
            contents.add(Arrays.toString(Files.readAllBytes(file.toPath())));
        }
        return contents;
    }

    /** The bytes the uploaded resources' URLs serve, in a set. */
    private static Set<String> contents(List<Common.FeedResource> resources) throws Exception {
        Set<String> contents = new HashSet<>();
        for (Common.FeedResource resource : resources) {
            InputStream in = new URL(resource.getContent()).openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the served body one byte at a time until end of stream.
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
            in.close();
            contents.add(Arrays.toString(bytes.toByteArray()));
        }
        return contents;
    }

    /**
     * Ten photos posted on a mobile network and saved as a draft, which the timeline shows
     * waiting for Wi-Fi; nothing has reached the server.
     */
    private RecyclerView draftWaitingForWifi(String home) throws Exception {
        // Ten photos, enough to make this a big post.
        for (int i = 0; i < 10; i++) {
            takePhoto(i + ".jpg", System.currentTimeMillis());
        }
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, so the post is made off Wi-Fi.
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        final TimelineActivity timeline = openTimeline();
        ImagePickerForPostActivity post = pickAllPhotos(timeline);

        post.findViewById(R.id.postTxt).performClick();
        idle(1000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's negative button must read draft_this_post; clicking it keeps the post as a
        // draft instead of sending it now.
        assertEquals(post.getString(R.string.draft_this_post), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        backToTimeline(post, timeline);
        final RecyclerView list = (RecyclerView) timeline.findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("Waiting for Wi-Fi to upload");
            }
        });
        // Two more seconds pass before checking that the server still has no feed, so a late
        // upload would have had time to show.
        idle(2000);
        assertEquals(0, serverFeeds(home).size());
        return list;
    }

    @Test
    public void offWifiWithWifiOnlyUploadABigPostSavedAsDraftWaitsForWifi() throws Exception {
        String home = family("13900002102");
        final RecyclerView list = draftWaitingForWifi(home);

        // Switching to Wi-Fi alone is not enough; the connectivity broadcast is what the app hears
        // about the change from.
        onWifi();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once photos are laid out on the timeline and the waiting text has gone.
                return list.findViewById(R.id.timeline_assorted_photo) != null && !texts(list).contains("Waiting for Wi-Fi");
            }
        });
        // All ten photos go up together as one feed.
        assertEquals(10, serverFeeds(home).get(0).getFeed().getResourcesCount());
    }

    @Test
    public void draftWaitingForWifiIsNotUploadedAfterSigningOut() throws Exception {
        draftWaitingForWifi(family("13900002108"));
        session.requestLogout();
        // Sign-out is complete once the event with this code has arrived.
        TestApp.awaitEvent(events, -2147483645);
        // Cleared so only events after sign-out are checked below.
        events.clear();

        onWifi();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(2000);

        for (YXFEvent event : events) {
            // No event with this code may arrive after sign-out, even once Wi-Fi is back.
            assertNotEquals(-1879048185, event.getCode());
        }
    }

    @Test
    public void uploadThatFailedIsOfferedForRetryAndThenPosted() throws Exception {
        String home = family("13900002103");
        File photo = takePhoto("gone.jpg", System.currentTimeMillis());
        // The bytes are kept so the same file can be written back before the retry.
        byte[] bytes = Files.readAllBytes(photo.toPath());
        final TimelineActivity timeline = openTimeline();
        ImagePickerForPostActivity post = pickAllPhotos(timeline);
        // Deleting the file after picking it makes the upload fail.
        assertTrue(photo.delete());

        post.findViewById(R.id.postTxt).performClick();
        idle(1000);
        backToTimeline(post, timeline);
        final RecyclerView list = (RecyclerView) timeline.findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("1 posts could not be uploaded");
            }
        });
        assertEquals(0, serverFeeds(home).size());

        // The file is restored before tapping Retry, so the second upload can succeed.
        Files.write(photo.toPath(), bytes);
        shownText(list, "Retry").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countPhotos(list) == 1 && !texts(list).contains("could not be uploaded");
            }
        });
        assertEquals(contents(photo), contents(serverFeeds(home).get(0).getFeed().getResourcesList()));
    }

    /** The place picker, opened from the post screen's place row. */
    private NearbyPoiActivity openPlaces(PostBaseActivity post) throws Exception {
        post.findViewById(R.id.txt_location).performClick();
        // Kept so choosePlace can hand the picker's result back with the matching request intent.
        forPlace = started(post, NearbyPoiActivity.class);
        NearbyPoiActivity places = Robolectric.buildActivity(NearbyPoiActivity.class, forPlace.intent).setup().get();
        idle(1000);
        return places;
    }

    private ShadowActivity.IntentForResult forPlace;

    /** The picker's list of places near the device. */
    private static RecyclerView nearby(NearbyPoiActivity places) {
        return (RecyclerView) places.findViewById(R.id.poi_list);
    }

    /** The names in a list of places, top down. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child row is expected to have a poi_name view.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.poi_name)).getText().toString());
        }
        return names;
    }

    /** The row of a list of places that shows the name. */
    private static View place(RecyclerView list, String name) {
        // The row at the index where the name appears among the laid-out rows.
        return list.getChildAt(names(list).indexOf(name));
    }

    /** Taps the row of the place and goes back to the post screen with the choice. */
    private void choosePlace(NearbyPoiActivity places, RecyclerView list, String name, PostBaseActivity post) throws Exception {
        place(list, name).performClick();
        // Tapping a row must finish the picker, or its result would not be final.
        assertTrue(places.isFinishing());
        Shadows.shadowOf(post).receiveResult(forPlace.intent, Shadows.shadowOf(places).getResultCode(),
                Shadows.shadowOf(places).getResultIntent());
        idle(500);
    }

    /** Posts and waits until the timeline shows the posted feed with the text. */
    private void postAndAwait(PostBaseActivity post, final TimelineActivity timeline, final String text) throws Exception {
        post.findViewById(R.id.postTxt).performClick();
        idle(1000);
        backToTimeline(post, timeline);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) timeline.findViewById(R.id.recycler_view);
                // Done once no timeline_card remains, a location view is shown and the text
                // appears.
                return list.findViewById(R.id.timeline_card) == null && list.findViewById(R.id.timeline_location) != null
                        && texts(list).contains(text);
            }
        });
    }

    @Test
    public void videoFromTheGalleryIsPostedWithCaptionAndPlaceAndShownOnTimeline() throws Exception {
        String home = family("13900002204");
        File clip = recordVideo("clip.mp4");
        // The device is placed at latitude 39.9163, longitude 116.3972, where the backend lists
        // the places asserted below.
        locateDeviceAt(39.9163, 116.3972);
        onWifi();
        TimelineActivity timeline = openTimeline();
        PostVideoActivity post = pickVideo(timeline);

        ((EditText) post.findViewById(R.id.edit_comment)).setText("Fishing");
        NearbyPoiActivity places = openPlaces(post);
        choosePlace(places, nearby(places), "故宫博物院", post);
        assertEquals("故宫博物院", ((TextView) post.findViewById(R.id.txt_location)).getText().toString());
        postAndAwait(post, timeline, "Fishing");

        // The timeline shows the city before the place name, separated by a space.
        assertTrue(texts(timeline.findViewById(R.id.recycler_view)).contains("北京市 故宫博物院"));
        FeedBundle feed = serverFeeds(home).get(0);
        // The feed must have type 1, and its one resource must hold the clip's bytes.
        assertEquals(1, feed.getFeed().getType());
        assertEquals(contents(clip), contents(feed.getFeed().getResourcesList()));
        // The duration comes from the 3000 ms DeviceMedia reports for the clip.
        assertEquals(3000, feed.getFeed().getResources(0).getDuration());
        assertEquals("故宫博物院", feed.getFeed().getAddress());
        assertEquals("Fishing", feed.getComment(0).getComment().getContent());
    }

    @Test
    public void videoPickedThenScreenTurnedIsStillPosted() throws Exception {
        String home = family("13900002208");
        File clip = recordVideo("turned.mp4");
        onWifi();
        TimelineActivity timeline = openTimeline();
        PostVideoActivity post = pickVideo(timeline);

        // Recreating through the stored controller rebuilds the post screen as turning the screen
        // does; the picked video must survive it.
        post = (PostVideoActivity) postController.recreate().get();
        ((EditText) post.findViewById(R.id.edit_comment)).setText("Turned");
        postAndAwait(post, timeline, "Turned");

        assertEquals(contents(clip), contents(serverFeeds(home).get(0).getFeed().getResourcesList()));
    }

    @Test
    public void placesNearTheDeviceComeNearestFirstAndOneFoundByKeywordReachesTheServer() throws Exception {
        String home = family("13900002205");
        takePhoto("a.jpg", System.currentTimeMillis());
        locateDeviceAt(39.9163, 116.3972);
        TimelineActivity timeline = openTimeline();
        ImagePickerForPostActivity post = pickAllPhotos(timeline);
        NearbyPoiActivity places = openPlaces(post);

        // The list starts with the hide-address row, then the places nearest first.
        assertEquals(Arrays.asList(post.getString(R.string.poi_hide_address), "故宫博物院", "王府井百货大楼", "天安门广场",
                "北京饭店", "全聚德前门店", "北京南站"), names(nearby(places)));
        ((EditText) places.findViewById(R.id.search_text)).setText("饭店");
        idle(2000);
        // Search results are shown by the fragment tagged "search", in a list of their own.
        RecyclerView found = (RecyclerView) places.getSupportFragmentManager().findFragmentByTag("search").getView()
                .findViewById(R.id.poi_list);
        assertTrue(names(found).contains("北京饭店"));
        // The nearby list is hidden while search results are shown.
        assertFalse(nearby(places).isShown());
        choosePlace(places, found, "北京饭店", post);
        postAndAwait(post, timeline, "北京市 北京饭店");

        Common.FeedObject feed = serverFeeds(home).get(0).getFeed();
        assertEquals("北京饭店", feed.getAddress());
        // The feed gets the chosen place's own coordinates, compared within 1e-6, not the
        // device's.
        assertEquals(39.9087, feed.getLat(), 1e-6);
        assertEquals(116.4105, feed.getLon(), 1e-6);
    }

    @Test
    public void placePickerTurnedStillListsThePlacesNearby() throws Exception {
        locateDeviceAt(39.9163, 116.3972);
        Context app = RuntimeEnvironment.getApplication();

        NearbyPoiActivity places = Robolectric.buildActivity(NearbyPoiActivity.class,
                new Intent(app, NearbyPoiActivity.class)).setup().recreate().get();
        idle(1000);

        assertEquals(Arrays.asList(app.getString(R.string.poi_hide_address), "故宫博物院", "王府井百货大楼", "天安门广场",
                "北京饭店", "全聚德前门店", "北京南站"), names(nearby(places)));
    }

    @Test
    public void placeChosenIsMarkedOnReopeningAndCanThenBeHidden() throws Exception {
        String home = family("13900002206");
        takePhoto("a.jpg", System.currentTimeMillis());
        locateDeviceAt(31.2400, 121.4900);
        TimelineActivity timeline = openTimeline();
        ImagePickerForPostActivity post = pickAllPhotos(timeline);
        NearbyPoiActivity places = openPlaces(post);
        choosePlace(places, nearby(places), "和平饭店", post);

        places = openPlaces(post);
        String hide = post.getString(R.string.poi_hide_address);
        // On reopening, the chosen place shows the select icon and the hide-address row does not.
        assertEquals(View.VISIBLE, place(nearby(places), "和平饭店").findViewById(R.id.poi_select_icon).getVisibility());
        assertEquals(View.GONE, place(nearby(places), hide).findViewById(R.id.poi_select_icon).getVisibility());
        choosePlace(places, nearby(places), hide, post);
        // Choosing the hide row resets the place label to its default text.
        assertEquals(post.getString(R.string.pending_post_default_address),
                ((TextView) post.findViewById(R.id.txt_location)).getText().toString());
        post.findViewById(R.id.postTxt).performClick();
        idle(1000);
        backToTimeline(post, timeline);
        final RecyclerView list = (RecyclerView) timeline.findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countPhotos(list) == 1 && list.findViewById(R.id.timeline_card) == null;
            }
        });

        // With the place hidden, the timeline's location view is gone and the feed's address is
        // empty.
        assertEquals(View.GONE, list.findViewById(R.id.timeline_location).getVisibility());
        assertEquals("", serverFeeds(home).get(0).getFeed().getAddress());
    }

    @Test
    public void withLocationOffThePickerSaysItCannotFindTheDevice() throws Exception {
        family("13900002207");
        takePhoto("a.jpg", System.currentTimeMillis());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is turned off after permission is granted, so the picker has permission but no
        // position.
        Shadows.shadowOf(location).setLocationEnabled(false);
        ImagePickerForPostActivity post = pickAllPhotos(openTimeline());

        NearbyPoiActivity places = openPlaces(post);

        assertEquals(post.getString(R.string.location_unable_to_get_you), ShadowToast.getTextOfLatestToast());
        // Without a position, the list holds only the hide-address row.
        assertEquals(Arrays.asList(post.getString(R.string.poi_hide_address)), names(nearby(places)));
    }

    /** The view on screen that shows the text. */
    private static View shownText(View view, String text) {
        // isShown also requires every ancestor to be visible, so text under a hidden parent is not
        // found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Searches the children depth first and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * One frame drawn, as the device's screen draws it (the publish button's animation ends on a
     * drawn frame; nothing draws under Robolectric by itself).
     */
    private static void render(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the whole window is drawn once.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static ShadowActivity.IntentForResult started(Activity from, Class<?> type) {
        while (true) {
            // Each start is taken off the queue, so starts of other screens before the wanted one
            // are dropped.
            ShadowActivity.IntentForResult next = Shadows.shadowOf(from).getNextStartedActivityForResult();
            if (next.intent.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
    }
}
