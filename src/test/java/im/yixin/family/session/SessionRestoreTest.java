/*
 * Signs a number up and restarts the app through TestApp.restart. The restarted session must keep
 * the same account id and have an account, and it must still work: a family created through it has
 * that id as its creator. The second test marks a family read and notes the families time tag.
 * After the restart it compares both with what the restored session and its sync database hold.
 */
package im.yixin.family.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.SyncKeys;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedPlaceEvent;
import im.yixin.family.protobuf.Relation;

import java.util.List;

/**
 * The login a session saved is restored by the next start, and the sync state it kept (time tags,
 * read states) is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void savedLoginIsRestoredAndServedOnNextStart() throws Exception {
        String uid = TestApp.register("13800000401").getAccountId();

        // restart returns the new session, which must come from the saved login, with no sign-in
        // in between.
        FamilySession restored = TestApp.restart();

        assertEquals(uid, restored.getAccountId());
        assertTrue(restored.hasAccount());
        List<YXFEvent> events = TestApp.record();
        restored.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        FamilyInfoEvent created = TestApp.awaitEvent(events, -2147287039);
        // String.valueOf turns the creator into text, so it can be compared with the account id.
        assertEquals(uid, String.valueOf(created.getFamilyInfo().getCreator()));
    }

    @Test
    public void syncTimeTagsAndReadStatesSurviveRestart() throws Exception {
        // Recording starts before registration, because the next event awaited is raised during
        // sign-up.
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13800000402");
        TestApp.awaitEvent(events, -2147352572);
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        session.getSyncService().markRead(familyId);
        // The read time is taken from the place event that markRead raises.
        long readTime = TestApp.<FeedPlaceEvent>awaitEvent(events, -2147418104).getPlace().getReadTime();
        long familiesTime = session.getSyncState().getFamiliesTime();
        // A positive families time shows a tag was stored before the restart, so the comparison
        // below is not between two zeros.
        assertTrue(familiesTime > 0);

        FamilySession restored = TestApp.restart();

        assertEquals(familiesTime, restored.getSyncState().getFamiliesTime());
        // The read time is looked up in the restored sync database under the family's feeds key.
        assertEquals(readTime, restored.getStore().getSyncDb().getUnread(SyncKeys.feedsKey(familyId)).getReadTime());
    }
}
