/*
 * Prepares a registered account with one family through the services, then opens the family test
 * screen and drives it. Both the backend's fetch count and the adapter's item count are awaited,
 * rows are read back as their text, and a row is tapped with synthetic touch events. The family
 * added by the create button can end up at row 0 or row 1, so its position is found by its text
 * before the tap.
 */
package im.yixin.family.ui.test.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.test.feed.TestFeedUI;
import im.yixin.stub.server.BackendServer;

import java.util.List;

/**
 * The family test screen as ActivityNavigator.testFamilyIntent opens it: refresh fetches the
 * families from the backend and lists them, create adds its fixed family to the list, and a tap
 * on a row opens the feed screen for that family.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFamilyUITest {

    /**
     * Kept for the request log that fetches reads.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.backend();
        TestApp.restart();
    }

    /**
     * Counts the log lines that end in "/GetFamilys uid " plus the uid. The count is cumulative,
     * so callers compare it with a snapshot taken before the click.
     */
    private int fetches(String uid) {
        int n = 0;
        for (String line : server.log()) {
            if (line.endsWith("/GetFamilys uid " + uid)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Idles the main looper first, so that pending binds and layout are finished before the view
     * holder is looked up. The row text is the family message in text form, hence checks such as
     * id: "…". A position that is not laid out has no holder, and the call throws.
     */
    private static String row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, so the tap goes through the list's
     * own touch handling rather than performClick. For example, a row with top 0 and height 100 is
     * touched at y 50.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void refreshListsCreateAddsAndTapOpensTheFeedScreen() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900001901");
        // Waits for this event after registration before creating the family.
        TestApp.awaitEvent(events, -2147287036);
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Ours").build());
        // The id of "Ours" is taken from the awaited event, read as a FamilyInfoEvent.
        String ours = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        final String uid = session.getAccountId();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestFamilyUI ui = Robolectric.buildActivity(TestFamilyUI.class, ActivityNavigator.testFamilyIntent(host)).setup().get();
        final RecyclerView list = (RecyclerView) ui.findViewById(R.id.families);
        // The list stays empty until the refresh button is clicked.
        assertEquals(0, list.getAdapter().getItemCount());

        final int before = fetches(uid);
        ui.findViewById(R.id.get_families).performClick();
        // Both conditions must hold: the GetFamilys request reached the backend, and the adapter
        // shows the one family made above.
        TestApp.await(() -> fetches(uid) > before && list.getAdapter().getItemCount() == 1);
        assertTrue(row(list, 0).contains("id: \"" + ours + "\""));

        ui.findViewById(R.id.create_family).performClick();
        TestApp.await(() -> list.getAdapter().getItemCount() == 2);
        // The two rows have no fixed order, so the created family is located by the name "family"
        // that the create button sends.
        int created = row(list, 0).contains("name: \"family\"") ? 0 : 1;
        assertTrue(row(list, created).contains("name: \"family\""));

        tap(list, created);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(TestFeedUI.class.getName(), next.getComponent().getClassName());
        // The FAMILY_ID extra of the started feed screen must equal the id in the tapped row.
        assertTrue(row(list, created).contains("id: \"" + next.getStringExtra("FAMILY_ID") + "\""));
    }
}
