/*
 * Creates a family through a freshly registered session and works with it. One test syncs the
 * family list and finds the family by id and name. The other writes a tiny JPEG file, requests
 * upload tokens and uploads the file, then reads it back from the returned URL. It posts a feed
 * pointing at that URL, comments on it and likes it. It then loads a page of feeds and checks that
 * the single bundle carries all of these. Events are recorded from right after registration and
 * awaited by code.
 */
package im.yixin.family.proto.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleListEvent;
import im.yixin.family.proto.service.event.feed.FeedEvent;
import im.yixin.family.proto.service.streamfeed.FeedCursor;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * A family and its feeds against the backend replacement, through the app's services: a family
 * created and listed, a photo uploaded and posted, the feed paged back with its comment and like.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyFeedManagerTest {

    private FamilySession session;
    private List<YXFEvent> events;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Registers the number, starts recording, and creates a family with the given name. It returns
     * the id from the family info event and leaves session and events set for the test body.
     */
    private String createFamily(String phone, String name) throws Exception {
        session = TestApp.register(phone);
        events = TestApp.record();
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName(name).build());
        return TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
    }

    @Test
    public void createdFamilyIsListedAfterSync() throws Exception {
        String familyId = createFamily("13800000511", "Grandma's");

        // Waiting on the event after refresh means the list is read only after the sync has
        // finished.
        session.getFamilyService().refresher().refresh();
        TestApp.awaitEvent(events, -2147287036);

        assertEquals(1, session.getFamilyService().getFamilies().size());
        assertEquals(familyId, session.getFamilyService().getFamilies().get(0).getId());
        assertEquals("Grandma's", session.getFamilyService().getFamily(familyId).getName());
    }

    @Test
    public void uploadedPhotoPostedThenPagedBackWithCommentAndLike() throws Exception {
        String familyId = createFamily("13800000512", "Home");
        // The bytes begin with FF D8 and end with FF D9, the JPEG start and end markers, with
        // arbitrary bytes between. They are only compared back, never decoded.
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xd9};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo);
        out.close();
        // Upload tokens are requested and their event awaited before the upload is tried.
        NosUploader.getInstance().requestTokens();
        TestApp.awaitEvent(events, -2147221503);

        UploadResult uploaded = TestApp.upload(file, "image/jpeg");

        assertTrue(uploaded.isSuccess());
        // The returned URL must serve back exactly the bytes written.
        assertArrayEquals(photo, read(uploaded.getUrl()));
        FamilyFeedManager feeds = session.getFeedManager(familyId);
        // addFeed hands back its event directly, and that event gives the new feed's id for the
        // comment and like.
        FeedEvent added = feeds.addFeed(Common.FeedObject.newBuilder().setType(1)
                .addResources(Common.FeedResource.newBuilder().setContent(uploaded.getUrl()).setType(1)).build());
        long feedId = added.getFeed().getId();
        feeds.commentFeed(feedId, "so cute");
        // The comment and the like both arrive as a CommentEvent under the same code, and isLike
        // tells the like apart.
        assertFalse(TestApp.<CommentEvent>awaitEvent(events, -2147418108).hasCause());
        feeds.likeFeed(feedId);
        assertTrue(TestApp.<CommentEvent>awaitEvent(events, -2147418108).isLike());

        // The page is loaded only after the comment and like succeeded, so the bundle must show
        // both.
        feeds.loadFeeds(new FeedCursor(Long.MAX_VALUE, 30, true));
        FeedBundleListEvent page = TestApp.awaitEvent(events, -2147418109);

        // Only one feed was posted, so the page holds one bundle. It ties together the feed's
        // resource URL, its first comment and the liked flag.
        assertEquals(1, page.getBundleCount());
        FeedBundle bundle = page.getBundles().get(0);
        assertEquals(feedId, bundle.getFeedId());
        assertEquals(uploaded.getUrl(), bundle.getFeed().getResources(0).getContent());
        assertEquals("so cute", bundle.getComment(0).getComment().getContent());
        assertTrue(bundle.hasLiked());
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // The stream is closed once the loop sees -1 from read.
        in.close();
        return bytes.toByteArray();
    }
}
