/*
 * Tests the timeline against the backend through the app's services. Each test registers an
 * account, builds families and feeds through FamilySession, opens TimelineActivity as the sign-in
 * screens do, then drives it with clicks, synthetic drags and dialog picks. The main looper is
 * advanced by hand in idle and await, with short real sleeps so that work on other threads can
 * finish. Results are checked on the views and on the server, through serverFeed or a direct gRPC
 * delete. The 3000dp height lets cards() count more of the list at once, because it sees only
 * attached children.
 */
package im.yixin.family.ui.timeline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.channel.ChannelFactory;
import im.yixin.family.proto.channel.ServerEndpoint;
import im.yixin.family.proto.headers.AuthHeaders;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;
import im.yixin.family.protobuf.FeedServiceGrpc;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.circle.CreateFamilyActivity;
import im.yixin.family.ui.circle.Guide2CreateFamilyActivity;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;
import im.yixin.family.ui.timeline.dataset.FeedRecyclerAdapter;
import im.yixin.family.ui.timeline.dataset.ItemViewFactory;
import im.yixin.family.ui.timeline.viewholder.MovieViewHolder;
import im.yixin.family.ui.timeline.viewholder.PhotoViewHolder;
import im.yixin.family.ui.timeline.viewholder.TimelineViewHolder;
import im.yixin.family.ui.timeline.viewholder.UnknownViewHolder;
import im.yixin.family.ui.timeline.viewholder.VideoViewHolder;
import im.yixin.family.ui.webview.GlobalWebViewActivity;

import io.grpc.ClientInterceptors;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The family timeline as the app opens it after sign-in, against the backend replacement: the
 * chosen family's header and feed cards, the empty state and the create-family guide, pull to
 * refresh and paging, likes, comments and replies, deleting a feed, a feed's detail, banners, and
 * what a feed deleted elsewhere does to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TimelineActivityTest {

    /**
     * Set by register and replaced each time another number signs in.
     */
    private FamilySession session;
    private List<YXFEvent> events;
    /**
     * Set by open, or directly by the tests that open the timeline another way.
     */
    private TimelineActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Needs register first, because it waits on that account's recorded events. The id is taken
     * from the awaited event, read as a FamilyInfoEvent.
     */
    private String family(String name) throws Exception {
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName(name).build());
        return TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
    }

    /**
     * Recording starts after registration, so the registration's own events are not in the list.
     * Each call replaces events, so awaits only see the current account's later actions.
     */
    private void register(String phone) throws Exception {
        session = TestApp.register(phone);
        events = TestApp.record();
    }

    /**
     * The type is set on the feed and on each of its resources, and the shoot time is now. For
     * example, post(home, 0, a, b) makes one feed of type 0 with two resources. The id is read
     * from the value that addFeed returns, not from an event.
     */
    private long post(String familyId, int type, String... urls) {
        Common.FeedObject.Builder feed = Common.FeedObject.newBuilder().setType(type).setFamilyId(familyId)
                .setShootTime(System.currentTimeMillis());
        for (String url : urls) {
            feed.addResources(Common.FeedResource.newBuilder().setContent(url).setType(type));
        }
        return session.getFeedManager(familyId).addFeed(feed.build()).getFeed().getId();
    }

    /** Opens the timeline from a screen, as the sign-in screens do, and lets it load. */
    private TimelineActivity open() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator is called from a plain activity, so the intent it starts is the one the
        // timeline is built from.
        ActivityNavigator.startTimeline(caller);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        // Lets the first load of families and feeds settle before the test looks at the cards.
        idle(2000);
        return activity;
    }

    /**
     * Advances the main looper in 100 ms steps, for ms/100 rounds, sleeping 10 ms of real time in
     * each round. For example, idle(2000) runs 20 rounds, which is 2 s of looper time and about
     * 0.2 s of real time. Any value up to 100 still runs one round.
     */
    private static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The list of the family shown. */
    private RecyclerView list() {
        // If no fragment is visible, falls back to the first recycler_view in the activity.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Only attached children are counted. Rows such as the header, banner or empty space are left
     * out by the TimelineViewHolder check.
     */
    private List<TimelineViewHolder> cards() {
        List<TimelineViewHolder> cards = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof TimelineViewHolder) {
                cards.add((TimelineViewHolder) holder);
            }
        }
        return cards;
    }

    /** The feed a card shows. */
    private FeedBundle feedOf(TimelineViewHolder card) {
        // Reads the adapter item at the card's position, whose data the tests expect to be a
        // FeedBundle.
        return (FeedBundle) ((FeedRecyclerAdapter) list().getAdapter()).getItem(card.getAdapterPosition()).getData();
    }

    /**
     * Waits for an exact count, so extra cards keep it waiting just as missing ones do.
     */
    private void awaitCards(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards().size() == count;
            }
        });
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 500 rounds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before every advance. After 500 failed rounds, which is 50 s of
        // looper time plus at least 10 s of real sleep, the assertion fails.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 500);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The feed as the server has it now, through the app's service. */
    private FeedBundle serverFeed(String familyId, long feedId) throws Exception {
        // Fetches the detail through the service and returns the bundle from the awaited event.
        // The deletion tests expect this bundle to be null once the feed is gone.
        session.getFeedManager(familyId).getFeedDetail(feedId);
        return TestApp.<FeedBundleEvent>awaitEvent(events, -2147418106).getBundle();
    }

    /** The same account deletes the feed on another device: straight to the server. */
    private void deleteFromAnotherDevice(String familyId, long feedId) {
        // Uses the active account's auth headers on a separate channel, so the app's own state is
        // told nothing about the delete. The channel is shut down right after the single call.
        Metadata headers = new Metadata();
        AuthHeaders.putAuthHeaders(headers, session.getActiveAccount());
        ManagedChannel channel = (ManagedChannel) ChannelFactory.createChannel(ServerEndpoint.production);
        FeedServiceGrpc.newBlockingStub(ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(headers)))
                .deleteFeed(Feed.DeleteFeedRequest.newBuilder().setFamilyId(familyId).setFeedId(feedId).build());
        channel.shutdownNow();
    }

    /** The intent as the started screen gets it on a device: through a parcel. */
    private static Intent parceled(Intent intent) {
        // The parcel is rewound to position 0 before it is read back. Without the rewind, reading
        // would start where writing ended.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A finger dragged over the view from one height to another, then lifted. */
    private static void drag(View view, float fromY, float toY) throws Exception {
        // Moves in 10 steps, 16 ms apart, by linear interpolation, then lifts at 200 ms. For
        // example, dragging from 100 to 700 reaches y 160 on step 1 and y 700 on step 10. x stays
        // at 100.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Picks an item of the dialog on screen. */
    private static void chooseInDialog(int item) throws Exception {
        // The latest dialog is expected to be a list AlertDialog. Idling before the pick lays out
        // its list so that getChildAt finds the item, and the item's position is also passed as
        // its id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle(100);
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        idle(100);
    }

    /** A tap on the last character of the text. */
    private static void tapTextEnd(TextView view) {
        // x is the start of the last character plus the left padding. y is 2 px above the first
        // line's baseline, so the touch lands inside that line.
        int x = view.getTotalPaddingLeft() + (int) view.getLayout().getPrimaryHorizontal(view.getText().length() - 1);
        int y = view.getTotalPaddingTop() + view.getLayout().getLineBaseline(0) - 2;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Joins the text of every TextView depth first, each followed by a newline, whatever its
     * visibility.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsChosenFamilyHeaderAndOneCardPerFeedKind() throws Exception {
        // The four posts are a photo with a comment, a video, a movie and a type 9 feed. They come
        // back newest first, which is why the card order is the reverse of the posting order.
        register("13900002001");
        String home = family("Home");
        long photo = post(home, 0, "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg");
        session.getFeedManager(home).commentFeed(photo, "so cute");
        post(home, 1, "http://127.0.0.1:1/v.mp4");
        Common.FeedObject movie = Common.FeedObject.newBuilder().setType(2).setFamilyId(home)
                .setMediaUrl("http://127.0.0.1:1/m.html?title=Summer").build();
        session.getFeedManager(home).addFeed(movie);
        post(home, 9);

        open();
        awaitCards(4);

        assertEquals("Home", text(activity.findViewById(R.id.timeline_toolbar), R.id.compact_toolbar_title));
        assertEquals("1 members", text(activity.findViewById(R.id.recycler_view), R.id.timeline_member_num));
        List<TimelineViewHolder> cards = cards();
        assertTrue(cards.get(0) instanceof UnknownViewHolder);
        assertTrue(cards.get(1) instanceof MovieViewHolder);
        assertTrue(cards.get(2) instanceof VideoViewHolder);
        assertTrue(cards.get(3) instanceof PhotoViewHolder);
        assertEquals("Summer", text(cards.get(1).itemView, R.id.timeline_movie_title));
        assertTrue(text(cards.get(3).itemView, R.id.timeline_action_detail_reply).contains("so cute"));
    }

    @Test
    public void familyFromPushIsChosenOverTheFirst() throws Exception {
        register("13900002002");
        family("Home");
        String farm = family("Farm");
        post(farm, 0, "http://127.0.0.1:1/farm.jpg");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Farm was created after Home, yet the family passed to start is the one shown.
        TimelineActivity.start(caller, farm);
        activity = Robolectric.buildActivity(TimelineActivity.class, Shadows.shadowOf(caller).getNextStartedActivity())
                .setup().get();
        awaitCards(1);

        assertEquals("Farm", text(activity.findViewById(R.id.timeline_toolbar), R.id.compact_toolbar_title));
    }

    @Test
    public void withoutFamilyTheCreateFamilyGuideOpens() throws Exception {
        register("13900002003");

        open();
        // Extra time for the guide screen to be started after the load.
        idle(2000);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Guide2CreateFamilyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void familyWithoutFeedsShowsEmptyState() throws Exception {
        register("13900002004");
        family("Home");

        open();
        idle(1000);

        assertTrue(cards().isEmpty());
        View empty = list().findViewById(R.id.timeline_space);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty state must take up space, not just be marked visible.
        assertTrue(empty.getHeight() > 0);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullDownShowsFeedsPostedSinceOpening() throws Exception {
        register("13900002005");
        String home = family("Home");
        post(home, 0, "http://127.0.0.1:1/first.jpg");
        open();
        awaitCards(1);
        long later = post(home, 0, "http://127.0.0.1:1/later.jpg");
        idle(1000);
        // A post made after opening must not appear until the pull.
        assertEquals(1, cards().size());

        // Dragging down from 100 to 700 is the pull that refreshes.
        drag(list(), 100, 700);
        awaitCards(2);

        // The new feed comes first.
        assertEquals(later, feedOf(cards().get(0)).getFeedId());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        register("13900002006");
        String home = family("Home");
        // The oldest feed is posted first, so it is the last card once every page has loaded.
        final long oldest = post(home, 0, "http://127.0.0.1:1/0.jpg");
        for (int i = 1; i < 35; i++) {
            post(home, 0, "http://127.0.0.1:1/" + i + ".jpg");
        }
        open();

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls to the current last item on every round, so each newly loaded page is
                // reached in turn until the oldest feed is the last attached card.
                list().scrollToPosition(list().getAdapter().getItemCount() - 1);
                List<TimelineViewHolder> cards = cards();
                return !cards.isEmpty() && feedOf(cards.get(cards.size() - 1)).getFeedId() == oldest;
            }
        });
        idle(1000);
        int feeds = 0;
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            // Counts only items of a media view type, so header and footer rows are left out.
            // There should be exactly 35, with nothing duplicated.
            feeds += ItemViewFactory.isMediaType(list().getAdapter().getItemViewType(i)) ? 1 : 0;
        }
        assertEquals(35, feeds);
    }

    @Test
    public void likeOnCardIsSentAndShownThenUndone() throws Exception {
        register("13900002007");
        String home = family("Home");
        long feed = post(home, 0, "http://127.0.0.1:1/a.jpg");
        open();
        awaitCards(1);
        cards().get(0).itemView.findViewById(R.id.timeline_btn_like).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The like line appears once the like has been applied to the card.
                return cards().get(0).itemView.findViewById(R.id.timeline_action_detail_like_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(cards().get(0).itemView.findViewById(R.id.timeline_action_like).isSelected());
        // No nickname is set, so the like line shows the account id.
        assertTrue(text(cards().get(0).itemView, R.id.timeline_action_detail_like).contains(session.getAccountId()));
        assertTrue(serverFeed(home, feed).hasLiked());

        // A second click on the same button takes the like back.
        cards().get(0).itemView.findViewById(R.id.timeline_btn_like).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards().get(0).itemView.findViewById(R.id.timeline_action_detail_like_layout).getVisibility() == View.GONE;
            }
        });
        assertFalse(cards().get(0).itemView.findViewById(R.id.timeline_action_like).isSelected());
        assertEquals(0, serverFeed(home, feed).getLikeCount());
    }

    @Test
    public void commentTypedUnderCardIsSentShownAndDeletedFromItsMenu() throws Exception {
        register("13900002008");
        String home = family("Home");
        long feed = post(home, 0, "http://127.0.0.1:1/a.jpg");
        open();
        awaitCards(1);

        // The reply button opens the activity's shared reply panel, not a view inside the card.
        cards().get(0).itemView.findViewById(R.id.timeline_btn_reply).performClick();
        idle(100);
        View panel = activity.findViewById(R.id.timeline_reply);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.findViewById(R.id.widget_reply_panel_editor)).setText("lovely");
        panel.findViewById(R.id.widget_reply_send).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(cards().get(0).itemView, R.id.timeline_action_detail_reply).contains("lovely");
            }
        });
        // The editor is cleared once the comment has been sent.
        assertEquals("", text(panel, R.id.widget_reply_panel_editor));
        assertEquals("lovely", serverFeed(home, feed).getComment(0).getComment().getContent());

        // Tapping the end of the reply text opens that comment's menu, and item 0 deletes it.
        tapTextEnd((TextView) cards().get(0).itemView.findViewById(R.id.timeline_action_detail_reply));
        chooseInDialog(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards().get(0).itemView.findViewById(R.id.timeline_action_detail_reply_layout).getVisibility() == View.GONE;
            }
        });
        assertEquals(0, serverFeed(home, feed).getCommentCount());
    }

    @Test
    public void ownFeedDeletedFromCardMenu() throws Exception {
        register("13900002009");
        String home = family("Home");
        long kept = post(home, 0, "http://127.0.0.1:1/kept.jpg");
        long gone = post(home, 0, "http://127.0.0.1:1/gone.jpg");
        open();
        awaitCards(2);

        // The top card is gone, the newest post, and item 0 of its menu deletes it.
        cards().get(0).itemView.findViewById(R.id.timeline_more).performClick();
        chooseInDialog(0);
        awaitCards(1);

        assertEquals(kept, feedOf(cards().get(0)).getFeedId());
        assertNull(serverFeed(home, gone));
    }

    @Test
    public void ownFeedDeletedFromDetailClosesItAndLeavesTimeline() throws Exception {
        register("13900002016");
        String home = family("Home");
        long feed = post(home, 0, "http://127.0.0.1:1/a.jpg");
        open();
        awaitCards(1);
        cards().get(0).itemView.findViewById(R.id.timeline_hitarea).performClick();
        // The intent is passed through a parcel so the detail screen reads its extras as it would
        // on a device.
        final TimelineDetailActivity detail = Robolectric.buildActivity(TimelineDetailActivity.class,
                parceled(Shadows.shadowOf(activity).getNextStartedActivity())).setup().get();
        idle(500);

        // The detail list's first more button belongs to the feed itself.
        detail.findViewById(R.id.recycler_view).findViewById(R.id.timeline_more).performClick();
        chooseInDialog(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });

        // Closing the detail also removes the card from the timeline.
        awaitCards(0);
        assertNull(serverFeed(home, feed));
    }

    @Test
    public void cardOpensDetailWhichPullsLatestFromServer() throws Exception {
        register("13900002010");
        String home = family("Home");
        long feed = post(home, 0, "http://127.0.0.1:1/a.jpg");
        open();
        awaitCards(1);

        cards().get(0).itemView.findViewById(R.id.timeline_hitarea).performClick();
        // The intent is taken before the new comment is added, and the detail must not show that
        // comment until the pull.
        Intent next = parceled(Shadows.shadowOf(activity).getNextStartedActivity());
        session.getFeedManager(home).commentFeed(feed, "from grandma");
        TestApp.awaitEvent(events, -2147418108);
        final TimelineDetailActivity detail = Robolectric.buildActivity(TimelineDetailActivity.class, next).setup().get();
        idle(500);
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // At least three rows must be laid out before their texts are checked.
        assertTrue(rows.getChildCount() >= 3);
        assertFalse(texts(rows).contains("from grandma"));

        drag(detail.findViewById(R.id.ptr_layout), 100, 700);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detail.getWindow().getDecorView()).contains("from grandma");
            }
        });
    }

    @Test
    public void bannerOpensItsLinkAndOnceIgnoredStaysHidden() throws Exception {
        register("13900002011");
        String home = family("Home");
        post(home, 0, "http://127.0.0.1:1/a.jpg");
        // The banner's window starts one second ago and lasts sixty seconds, so it is live when
        // the timeline opens.
        TestApp.backend().addBanner("http://127.0.0.1:1/banner.png", "http://127.0.0.1:1/fair.html",
                System.currentTimeMillis() - 1000, System.currentTimeMillis() + 60000);
        try {
            showOpenAndIgnoreBanner();
        } finally {
            // The backend serves its banners to every user.
            TestApp.backend().clearBanners();
        }
    }

    private void showOpenAndIgnoreBanner() throws Exception {
        open();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list().findViewById(R.id.timeline_image) != null;
            }
        });

        // Clicking the banner image must open the web view with the banner's link in its url
        // extra.
        list().findViewById(R.id.timeline_image).performClick();
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/fair.html", link.getStringExtra("url"));

        // Item 0 of the banner's menu hides the banner.
        list().findViewById(R.id.timeline_more).performClick();
        chooseInDialog(0);
        idle(500);
        assertNull(list().findViewById(R.id.timeline_image));

        // After a restart and a fresh open, the banner must still be hidden, which shows the
        // choice outlasted the restart.
        TestApp.restart();
        open();
        awaitCards(1);
        idle(1000);
        assertNull(list().findViewById(R.id.timeline_image));
    }

    @Test
    public void likeOnFeedDeletedElsewhereIsRefusedAndSaid() throws Exception {
        register("13900002012");
        String home = family("Home");
        long feed = post(home, 0, "http://127.0.0.1:1/a.jpg");
        open();
        awaitCards(1);
        // Deleted on the server only, so the card stays on screen for the like to be tried.
        deleteFromAnotherDevice(home, feed);

        cards().get(0).itemView.findViewById(R.id.timeline_btn_like).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(activity.getString(R.string.timeline_like_add_failed), ShadowToast.getTextOfLatestToast());
        // The refused like must not stay selected on the card.
        assertFalse(cards().get(0).itemView.findViewById(R.id.timeline_action_like).isSelected());
    }

    @Test
    public void detailOfFeedDeletedElsewhereSaysSoOnPull() throws Exception {
        register("13900002013");
        String home = family("Home");
        long feed = post(home, 0, "http://127.0.0.1:1/a.jpg");
        open();
        awaitCards(1);
        cards().get(0).itemView.findViewById(R.id.timeline_hitarea).performClick();
        final TimelineDetailActivity detail = Robolectric.buildActivity(TimelineDetailActivity.class,
                parceled(Shadows.shadowOf(activity).getNextStartedActivity())).setup().get();
        idle(500);
        // Deleted after the detail has loaded, so only the pull learns of it.
        deleteFromAnotherDevice(home, feed);

        drag(detail.findViewById(R.id.ptr_layout), 100, 700);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detail.getWindow().getDecorView()).contains("This post does not exist");
            }
        });
    }

    @Test
    public void othersCommentTappedIsRepliedToAndTheirFeedCannotBeDeleted() throws Exception {
        // The uncle registers first so his account id is known, and the owner's register then
        // replaces the session.
        String uncle = TestApp.register("13900002015").getAccountId();
        register("13900002014");
        String home = family("Home");
        session.getFamilyService().inviteMember(home, "13900002015", "Uncle");
        TestApp.awaitEvent(events, -2147287018);
        long mine = post(home, 0, "http://127.0.0.1:1/mine.jpg");
        // The uncle signs in again to post his own feed and to comment on the owner's.
        register("13900002015");
        post(home, 0, "http://127.0.0.1:1/uncle.jpg");
        session.getFeedManager(home).commentFeed(mine, "nice shot");
        TestApp.awaitEvent(events, -2147418108);
        // The owner signs back in last, so the timeline is seen as the owner.
        register("13900002014");
        open();
        awaitCards(2);

        // The top card is the uncle's newer post, and its more button is hidden for the owner.
        assertEquals(View.INVISIBLE, cards().get(0).itemView.findViewById(R.id.timeline_more).getVisibility());
        // Tapping the end of the uncle's comment on the owner's feed opens the reply panel,
        // addressed to him.
        tapTextEnd((TextView) cards().get(1).itemView.findViewById(R.id.timeline_action_detail_reply));
        idle(100);
        EditText editor = (EditText) activity.findViewById(R.id.widget_reply_panel_editor);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeline_reply).getVisibility());
        editor.setText("thanks");
        activity.findViewById(R.id.widget_reply_send).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(cards().get(1).itemView, R.id.timeline_action_detail_reply).contains("thanks");
            }
        });

        FeedBundle onServer = serverFeed(home, mine);
        assertEquals("thanks", onServer.getComment(1).getComment().getContent());
        // The reply is stored as the second comment, with the uncle as its reply target.
        assertEquals(uncle, onServer.getComment(1).getComment().getReplyUid());
    }

    /** The rows of the family list that the toolbar title opens. */
    private RecyclerView familyList() throws Exception {
        // Clicking the title opens the family list, and idling lets it lay out.
        activity.findViewById(R.id.compact_toolbar_title).performClick();
        idle(200);
        return (RecyclerView) activity.findViewById(R.id.timeline_flo_rv);
    }

    /** The date pinned over the list, or "" when none is shown. */
    private String pinned() {
        // An empty string when the pinned date is missing or not shown.
        View date = activity.findViewById(R.id.timeline_pin_layout).findViewById(R.id.timeline_date_primary);
        return date != null && date.isShown() ? ((TextView) date).getText().toString() : "";
    }

    /** The row of the family list that shows the name. */
    private static View row(RecyclerView rows, String name) {
        // Matches on a substring of all the row's texts and returns the first attached row that
        // contains it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void familyListFromTitleSwitchesFamilyAndItsCreateRowOpensCreateFamily() throws Exception {
        register("13900002201");
        String home = family("Home");
        long cat = post(home, 0, "http://127.0.0.1:1/cat.jpg");
        String farm = family("Farm");
        long cow = post(farm, 0, "http://127.0.0.1:1/cow.jpg");
        open();
        awaitCards(1);
        String shown = text(activity.findViewById(R.id.timeline_toolbar), R.id.compact_toolbar_title);
        // Which family is shown first is not fixed, so the test switches to whichever one is not
        // shown.
        String other = shown.equals("Home") ? "Farm" : "Home";

        RecyclerView rows = familyList();
        assertEquals(View.VISIBLE, ((View) rows.getParent()).getVisibility());
        assertEquals(View.VISIBLE, row(rows, shown).findViewById(R.id.timeline_name_selected).getVisibility());
        assertEquals(View.VISIBLE, row(rows, other).findViewById(R.id.timeline_name_normal).getVisibility());
        row(rows, other).findViewById(R.id.timeline_hitarea).performClick();
        idle(1000);
        awaitCards(1);

        assertEquals(View.GONE, ((View) rows.getParent()).getVisibility());
        assertEquals(other, text(activity.findViewById(R.id.timeline_toolbar), R.id.compact_toolbar_title));
        // The card shown after the switch must be the one post of the other family.
        assertEquals(other.equals("Home") ? cat : cow, feedOf(cards().get(0)).getFeedId());

        rows = familyList();
        row(rows, activity.getString(R.string.timeline_create_family)).findViewById(R.id.timeline_flo_button_bg).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateFamilyActivity.class.getName(), next.getComponent().getClassName());
        // The family list closes when the create row is clicked.
        assertEquals(View.GONE, ((View) rows.getParent()).getVisibility());
    }

    @Test
    public void createRowAtTwentyFamiliesIsRefusedAndSaid() throws Exception {
        register("13900002202");
        // Twenty families are the most that may be created, so the create row must then refuse.
        for (int i = 0; i < 20; i++) {
            family("Family " + i);
        }
        open();

        RecyclerView rows = familyList();
        // Scrolls the create row, which comes after the twenty families, into the laid-out
        // children.
        rows.scrollToPosition(20);
        idle(200);
        row(rows, activity.getString(R.string.timeline_create_family)).findViewById(R.id.timeline_flo_button_bg).performClick();

        assertEquals(activity.getString(R.string.family_create_limit), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A normal-height screen, so the list can scroll past the first day's cards.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrolledPastADayItsDateStaysPinnedUnderTheToolbar() throws Exception {
        register("13900002203");
        String home = family("Home");
        // Two feeds shot 24 hours ago. yesterday keeps the id of the second one added.
        long yesterday = 0;
        for (int i = 0; i < 2; i++) {
            Common.FeedObject feed = Common.FeedObject.newBuilder().setType(0).setFamilyId(home)
                    .setShootTime(System.currentTimeMillis() - 24 * 3600 * 1000L)
                    .addResources(Common.FeedResource.newBuilder().setContent("http://127.0.0.1:1/y.jpg")).build();
            yesterday = session.getFeedManager(home).addFeed(feed).getFeed().getId();
        }
        post(home, 0, "http://127.0.0.1:1/a.jpg");
        post(home, 0, "http://127.0.0.1:1/b.jpg");
        open();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cards().isEmpty();
            }
        });
        int toolbar = YXFCompactToolbar.getActionBarHeight(activity);
        assertEquals("", pinned());

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls 20 px per round until the pinned date shows the label for today's posts.
                list().scrollBy(0, 20);
                return pinned().equals("今天");
            }
        });
        // The first card has moved up under the toolbar by the time the date is pinned.
        assertTrue(cards().get(0).itemView.getTop() <= toolbar);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps scrolling until the pinned date shows the label for the previous day's
                // posts.
                list().scrollBy(0, 20);
                return pinned().equals("昨天");
            }
        });
        TimelineViewHolder underToolbar = null;
        for (TimelineViewHolder card : cards()) {
            // Picks the first attached card whose bottom is below the toolbar, which is the card
            // just under it.
            if (underToolbar == null && card.itemView.getBottom() > toolbar) {
                underToolbar = card;
            }
        }
        // The card just under the toolbar must be the newer of the two previous-day feeds, because
        // the list runs newest first.
        assertEquals(yesterday, feedOf(underToolbar).getFeedId());
    }
}
