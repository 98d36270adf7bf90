package im.yixin.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.timeline.activity.TimelineActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Test support: a registered user's family with feeds whose files were uploaded to the backend's
 * file store, and the timeline showing them.
 */
public final class MediaFeeds {

    private final FamilySession session;
    private final String familyId;

    private MediaFeeds(FamilySession session, String familyId) {
        this.session = session;
        this.familyId = familyId;
    }

    public static MediaFeeds family(String phone) throws Exception {
        FamilySession session = TestApp.register(phone);
        List<YXFEvent> events = TestApp.record();
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        return new MediaFeeds(session, familyId);
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The URL the file store serves the bytes at. */
    public String upload(byte[] bytes, String name, String type) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return TestApp.upload(file, type).getUrl();
    }

    /** Posts a feed of the type (0 photos, 1 video) with the resources. */
    public Common.FeedObject post(int type, Common.FeedResource... resources) throws Exception {
        FamilyFeedManager feeds = session.getFeedManager(familyId);
        Common.FeedObject.Builder feed = Common.FeedObject.newBuilder().setType(type);
        for (Common.FeedResource resource : resources) {
            feed.addResources(resource);
        }
        return feeds.addFeed(feed.build()).getFeed();
    }

    /** The timeline as the app opens it, once it shows a card with the view. */
    public ActivityController<TimelineActivity> openTimeline(final int viewId) throws Exception {
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class)).setup();
        final TimelineActivity timeline = controller.get();
        session.getSyncService().setActiveFamily(familyId);
        awaitFrames(() -> find(timeline.getWindow().getDecorView(), viewId, 0) != null);
        return controller;
    }

    /** Waits as TestApp.await does, with the main looper's clock running, for delayed work and frames. */
    public static void awaitFrames(Callable<Boolean> condition) throws Exception {
        TestApp.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The n-th view (in the order of the view tree) with the id, or null. */
    public static View find(View root, int id, int n) {
        int[] left = {n};
        return find(root, id, left);
    }

    private static View find(View view, int id, int[] left) {
        if (view.getId() == id && left[0]-- == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The platform's player once it has the stream ready, as a video view hands it over. */
    public static MediaPlayer prepared(String url) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        return player;
    }
}
