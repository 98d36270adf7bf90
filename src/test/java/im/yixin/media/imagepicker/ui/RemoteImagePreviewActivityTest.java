/*
 * Posts a feed through MediaFeeds with two photos: a 40×30 red PNG and a 60×20 blue one. It then
 * opens the timeline and taps the second photo on the card. The started intent must name
 * RemoteImagePreviewActivity, which opens at 2/2 and reads 1/2 after paging back. shown finds the
 * page that holds the red photo, and longPress holds a touch on it. Picking the first dialog item
 * must save the red bytes to the picture directory, show a toast with the path and broadcast a
 * media scan for the file.
 */
package im.yixin.media.imagepicker.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.TestApp;
import im.yixin.family.storage.StorageHelper;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.media.MediaFeeds;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A photo tapped on a timeline card opens large, pages through the card's photos, and a long
 * press saves the shown photo, fetched from the file store, to the phone's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteImagePreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void tappedPhotoOpensLargePagesAndLongPressSavesIt() throws Exception {
        MediaFeeds feeds = MediaFeeds.family("13900007101");
        // The two photos have different aspect ratios, 4:3 and 3:1, so shown can tell the pages
        // apart by drawable shape even after scaling.
        byte[] red = MediaFeeds.png(40, 30, 0xff0000);
        byte[] blue = MediaFeeds.png(60, 20, 0x0000ff);
        feeds.post(0, Common.FeedResource.newBuilder().setContent(feeds.upload(red, "red.png", "image/png")).build(),
                Common.FeedResource.newBuilder().setContent(feeds.upload(blue, "blue.png", "image/png")).build());
        TimelineActivity timeline = feeds.openTimeline(R.id.timeline_assorted_photo).get();

        ViewGroup photos = (ViewGroup) MediaFeeds.find(timeline.getWindow().getDecorView(), R.id.timeline_assorted_photo, 0);
        // Child 1 is the card's second photo, so the preview must open on its second page.
        photos.getChildAt(1).performClick();
        Intent large = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteImagePreviewActivity.class.getName(), large.getComponent().getClassName());
        RemoteImagePreviewActivity preview = Robolectric.buildActivity(RemoteImagePreviewActivity.class, large).setup().get();
        TextView index = (TextView) preview.findViewById(R.id.image_preview_index);
        // The index label counts from 1: page index 1 of two photos reads 2/2.
        assertEquals("2/2", index.getText().toString());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.image_preview_pager);
        pager.setCurrentItem(0);
        assertEquals("1/2", index.getText().toString());

        // The photo comes from the file store only after some looper turns, so the test idles in
        // steps until a page shows the red photo's shape.
        MediaFeeds.awaitFrames(() -> shown(pager, 40, 30) != null);
        longPress(shown(pager, 40, 30));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press dialog is taken as the save action; a null view is enough to
        // fire the list's click listener.
        dialog.getListView().performItemClick(null, 0, 0);

        // The save finishes after the click returns, so the test waits until a toast exists before
        // reading it.
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        String saveTo = app.getString(R.string.picture_save_to);
        assertTrue(toast, toast.startsWith(saveTo));
        // The toast is the picture_save_to text followed by the file path, so removing that prefix
        // leaves the path of the saved file.
        File saved = new File(toast.substring(saveTo.length()));
        // A trailing slash is added to the parent, so getPictureDir is expected to end with one.
        assertEquals(StorageHelper.getPictureDir(), saved.getParent() + "/");
        // The saved file must equal the uploaded red PNG byte for byte, so the photo is stored as
        // fetched, not encoded again.
        assertArrayEquals(red, Files.readAllBytes(saved.toPath()));
        // The last broadcast must be a scan request for exactly that file, so the platform's media
        // scanner learns of the new picture.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    /** A finger held on the view until the long press is told, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling one second lets the long-press check that the view posted on ACTION_DOWN run; the
        // platform's default long-press timeout is shorter than that, so without the wait the lift
        // would be taken as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // idle runs whatever the lift posted before the test looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photo view of the pager's pages showing an image of the shape, fitted to the screen. */
    private static ImageView shown(ViewPager pager, int width, int height) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView photo = (ImageView) pager.getChildAt(i).findViewById(R.id.pv_preview);
            Drawable drawable = photo.getDrawable();
            // Cross-multiplying compares shapes without division, so 40×30 matches any 4:3
            // drawable such as 80×60. The blue 60×20 gives 60·30 = 1800 against 20·40 = 800 and
            // does not match.
            if (drawable != null && drawable.getIntrinsicWidth() * height == drawable.getIntrinsicHeight() * width) {
                return photo;
            }
        }
        // Returns null while no page has a drawable of that shape yet, for instance before the
        // photo has loaded.
        return null;
    }
}
