/*
 * Drives a video post end to end through Robolectric activities, building each screen by hand from
 * the intent the previous one started and passing results back by hand. tapCameraCell signs in,
 * creates a family, opens the post screen and its picker, taps the camera cell and returns the
 * permission screen. It also fills the fields that both tests then use. The first test grants the
 * permissions, records, relays the result from the recorder through the entry screen and the
 * picker to the post screen, and checks the posted feed against the recorded file. The second
 * denies one permission and checks that no recorder starts and that the picker and post screen
 * stay open.
 */
package im.yixin.family.ui.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.duanqu.qupai.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.media.LocationFile;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleListEvent;
import im.yixin.family.proto.service.streamfeed.FeedCursor;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.qupai.QupaiEntryActivity;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.permission.PermissionUI;
import im.yixin.media.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A video recorded for a post: the picker's camera cell in video mode asks for the camera,
 * microphone and phone permissions, opens the recorder, and the recording comes back to the post
 * screen and is posted like a picked video.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoPostTest {

    private static final String[] RECORD = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These fields are set by tapCameraCell, so each test must call it before reading them.
     */
    private FamilySession session;
    private List<YXFEvent> events;
    private String familyId;
    private PostVideoActivity post;
    private Intent gridIntent;
    private ImageGridActivity grid;
    private Intent permissionIntent;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Signs in with a family, opens its video post screen, whose picker opens, and taps the
     * picker's camera cell: the permission screen it starts.
     */
    private PermissionUI tapCameraCell(String phone) throws Exception {
        session = TestApp.register(phone);
        events = TestApp.record();
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        // The awaited event is read as a FamilyInfoEvent, and the new family's id comes from it.
        familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPostVideo(timeline, familyId);
        // The post screen is built from the intent that openPostVideo started on the bare timeline
        // activity. Setting it up starts the picker at once, so gridIntent is the next started
        // activity.
        post = Robolectric.buildActivity(PostVideoActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        gridIntent = shadowOf(post).getNextStartedActivity();
        // The video read permission is granted before the picker is built, so the picker can list
        // media when it is set up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        grid = Robolectric.buildActivity(ImageGridActivity.class, gridIntent).setup().get();
        final RecyclerView list = (RecyclerView) grid.findViewById(im.yixin.media.R.id.image_grid_list);
        // The view holder at position 1 may not exist until the grid has loaded and laid out. The
        // test polls for it before clicking it as the camera cell.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(1) != null;
            }
        });

        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The camera cell must start PermissionUI, which is built here and must ask for exactly
        // the RECORD permissions.
        permissionIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(PermissionUI.class.getName(), permissionIntent.getComponent().getClassName());
        PermissionUI permissions = Robolectric.buildActivity(PermissionUI.class, permissionIntent).setup().get();
        assertArrayEquals(RECORD, shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
        return permissions;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordedVideoComesBackToThePostScreenAndIsPosted() throws Exception {
        PermissionUI permissions = tapCameraCell("13900001803");
        // The permissions are granted in the shadow app as well as reported in the callback, so
        // any later permission check also sees them granted.
        shadowOf(app).grantPermissions(RECORD);
        permissions.onRequestPermissionsResult(0, RECORD, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent entryIntent = shadowOf(permissions).getNextStartedActivity();
        assertEquals(QupaiEntryActivity.class.getName(), entryIntent.getComponent().getClassName());
        QupaiEntryActivity entry = Robolectric.buildActivity(QupaiEntryActivity.class, entryIntent).setup().get();
        Intent recorderIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), recorderIntent.getComponent().getClassName());
        VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, recorderIntent).setup().get();
        // the record button, after the status line
        ((ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Each result travels back one step: from the recorder to the entry screen, which then
        // finishes. The picker receives it against permissionIntent, the request the picker made,
        // and the post screen receives it against gridIntent.
        shadowOf(entry).receiveResult(recorderIntent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertTrue(entry.isFinishing());
        shadowOf(grid).receiveResult(permissionIntent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertTrue(grid.isFinishing());
        shadowOf(post).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        ((EditText) post.findViewById(R.id.edit_comment)).setText("first steps");
        post.findViewById(R.id.postTxt).performClick();
        // Off Wi-Fi the screen asks first; continue posts now.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the tasks queued by posting finish before the test checks
        // that the screen is closing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());

        // The test waits for the event with this code before loading feeds, then takes the first
        // bundle of the reloaded list as the new post.
        TestApp.awaitEvent(events, -2147418108);
        FamilyFeedManager feeds = session.getFeedManager(familyId);
        feeds.loadFeeds(new FeedCursor(Long.MAX_VALUE, 30, true));
        FeedBundle bundle = TestApp.<FeedBundleListEvent>awaitEvent(events, -2147418109).getBundles().get(0);
        assertEquals("first steps", bundle.getComment(0).getComment().getContent());
        Common.FeedResource video = bundle.getFeed().getResources(0);
        // The recorded file's path comes from the LocationFile list that the picker put into its
        // result, under "extra_result_items".
        File recorded = new File(((List<LocationFile>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_result_items")).get(0).getPath());
        // The bytes downloaded from the resource URL must equal the recorded file byte for byte,
        // and the resource must carry a duration of 2000.
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), read(video.getContent()));
        assertEquals(2000, video.getDuration());
    }

    @Test
    public void refusedPermissionOpensNoRecorderAndLeavesThePickerUsable() throws Exception {
        PermissionUI permissions = tapCameraCell("13900001804");
        // A dialog is showing on the permission screen while the request is still unanswered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Only the second entry, RECORD_AUDIO, is denied, and that alone must stop the recording.
        permissions.onRequestPermissionsResult(0, RECORD, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The loop drains every activity the permission screen started. None may name a component,
        // so neither the entry screen nor the recorder was launched.
        for (Intent started; (started = shadowOf(permissions).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        // The permission screen's result goes back to the picker. Afterwards the dialog must be
        // closed while the picker and the post screen keep running.
        shadowOf(grid).receiveResult(permissionIntent, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(grid.isFinishing());
        assertFalse(post.isFinishing());
    }

    /**
     * Reads the whole stream at the URL into memory. The try-with-resources block closes the
     * stream even if reading fails.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
