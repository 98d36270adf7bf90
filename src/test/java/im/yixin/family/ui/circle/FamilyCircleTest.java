/*
 * Drives the family circle screens end to end under Robolectric. Each test starts the shared
 * backend, reruns the app's start chain, registers a user by phone, then builds each next activity
 * from the intent the previous screen started and clicks through it. Helpers find rows of the info
 * RecyclerView by their text, read the members GridView (its first cell is the add cell), and wait
 * through TestApp.await, which idles the main looper between checks. Outcomes are checked on
 * screen and through the session's family service; some tests also read the backend log or a
 * contacts provider filled with fake entries.
 */
package im.yixin.family.ui.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.media.MediaFile;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.permission.PermissionUI;
import im.yixin.family.ui.common.activity.CoverFamilyPhotoActivity;
import im.yixin.family.ui.local.LocalContactActivity;
import im.yixin.media.MediaFeeds;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The family circle screens as the app opens them, against the backend replacement: a family
 * created from the guide, its info screen with members, renaming, a new cover, inviting a
 * registered number or a contact from the phone, sharing the invitation by SMS, removing a member
 * and cancelling an invite, mark days, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCircleTest {

    /**
     * Set by register and replaced when a second user registers, so createFamily, signOut and
     * family() act for whichever user registered last; register must run before any of them in a
     * test.
     */
    private FamilySession session;

    @Before
    public void setUp() throws Exception {
        // Runs before restart so the endpoints the start chain reads already point at the loopback
        // server; restart then drops the singletons a previous test left behind.
        TestApp.backend();
        TestApp.restart();
    }

    private FamilySession register(String phone) throws Exception {
        // Recording starts before TestApp.register, so an event with the code below that fires
        // while registration is still waiting on its own events is kept in this list and found
        // afterwards.
        List<YXFEvent> events = TestApp.record();
        session = TestApp.register(phone);
        TestApp.awaitEvent(events, -2147352573);
        return session;
    }

    /** The first user signs out, so the next one registers on this device. */
    private void signOut() throws Exception {
        // The list is taken before requestLogout so the reply event cannot arrive before anyone is
        // listening for it.
        List<YXFEvent> events = TestApp.record();
        session.requestLogout();
        TestApp.awaitEvent(events, -2147483645);
    }

    private Common.FamilyInfo createFamily(String name) throws Exception {
        List<YXFEvent> events = TestApp.record();
        // Only the name is set on the request; the result is the FamilyInfo carried by the first
        // event with this code, and the cast inside awaitEvent throws ClassCastException if an
        // event of another type uses that code.
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName(name).build());
        return TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo();
    }

    private static Activity host() {
        // A plain Activity taken through its whole lifecycle, used only as a caller whose started
        // intents can be read back from its shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The info screen as the timeline header opens it, once its members have arrived. */
    private static FamilyInfoActivity openInfo(Common.FamilyInfo family, int members) throws Exception {
        Activity host = host();
        // The navigator only records an intent on the host's shadow; the info screen is then built
        // from that same intent, so it receives exactly the extras the navigator set.
        ActivityNavigator.openFamilyInfo(host, family.getId(), true, family.getName());
        FamilyInfoActivity info = Robolectric.buildActivity(FamilyInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        awaitMembers(info, members);
        return info;
    }

    private static GridView membersGrid(FamilyInfoActivity info) {
        // Position 0 of the info list holds the members grid; item scrolls to it first so its view
        // holder exists.
        return (GridView) item(info, 0).findViewById(R.id.family_members);
    }

    /** Waits until the grid shows the add cell and this many members. */
    private static void awaitMembers(final FamilyInfoActivity info, final int members) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = membersGrid(info);
                // Both the adapter count and the laid-out child count are checked, because the
                // adapter can hold the data before the grid has made its children, and memberNames
                // and memberCell read children. With one member both counts must be 2, the extra
                // one being the add cell.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == members + 1 && grid.getChildCount() == members + 1;
            }
        });
    }

    private static View item(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.family_info);
        // Scrolling and then idling the main looper lets the layout pass bind the holder;
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw NullPointerException on the next line.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the info list showing the text. */
    private static View row(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.family_info);
        // Each position is scrolled into view in turn through item, so rows below the screen are
        // searched too; null comes back when no row shows the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = item(activity, i);
            if (find(view, text) != null) {
                return view;
            }
        }
        return null;
    }

    /** The innermost view showing the text, or the row holding it. */
    private static View find(View view, String text) {
        // Depth first, children in order, so the first match in layout order wins; only a TextView
        // whose whole text equals the argument matches, so a longer text that merely contains it
        // is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String memberNames(FamilyInfoActivity info) {
        StringBuilder names = new StringBuilder();
        GridView grid = membersGrid(info);
        // Starts at child 1 to skip the add cell; every name is followed by ';', so two members
        // give "A;B;" and a single member gives "A;".
        for (int i = 1; i < grid.getChildCount(); i++) {
            names.append(((TextView) grid.getChildAt(i).findViewById(R.id.member_name)).getText()).append(';');
        }
        return names.toString();
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow, so each call consumes one; checking the
        // class first makes a wrong screen fail with both class names.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static void awaitFinishing(final Activity activity) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true as soon as finish() has been called, before the activity
                // is destroyed.
                return activity.isFinishing();
            }
        });
    }

    private static void awaitToast(final String text) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast with the same text shown earlier
                // already satisfies the wait unless ShadowToast is reset in between.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void clickDialogButton(int which) {
        // Always the most recently shown dialog; the idle afterwards runs whatever the click
        // posted before the caller checks anything.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Common.FamilyInfo family(FamilySession session, String id) {
        // Reads the session's cached family list; null when no family has the id, which the leave
        // test relies on.
        for (Common.FamilyInfo family : session.getFamilyService().getFamilies()) {
            if (family.getId().equals(id)) {
                return family;
            }
        }
        return null;
    }

    @Test
    public void familyCreatedFromTheGuideIsListedAndAsksForACover() throws Exception {
        register("13900003101");
        Activity timeline = host();
        // The guide is started for a result, so it is read back with
        // getNextStartedActivityForResult.
        Guide2CreateFamilyActivity.start(timeline);
        ShadowActivity.IntentForResult guideStart = shadowOf(timeline).getNextStartedActivityForResult();
        Guide2CreateFamilyActivity guide = Robolectric.buildActivity(Guide2CreateFamilyActivity.class, guideStart.intent).setup().get();

        guide.findViewById(R.id.family_btn).performClick();
        CreateFamilyActivity create = startNext(guide, CreateFamilyActivity.class);
        ((EditText) create.findViewById(R.id.input_family_edit_text)).setText("Sunny Home");
        menu(create, R.id.action_done);
        awaitFinishing(create);

        // The cover screen is started by the create screen after saving, not by the guide, which
        // only finishes with RESULT_OK.
        Intent cover = shadowOf(create).getNextStartedActivity();
        assertEquals(FamilyCoverActivity.class.getName(), cover.getComponent().getClassName());
        awaitFinishing(guide);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        Common.FamilyInfo created = null;
        // No id is known for the new family here, so it is looked up by name; the creator is
        // turned into a string with String.valueOf to compare it with the account id.
        for (Common.FamilyInfo family : session.getFamilyService().getFamilies()) {
            if ("Sunny Home".equals(family.getName())) {
                created = family;
            }
        }
        assertNotNull(created);
        assertEquals(session.getAccountId(), String.valueOf(created.getCreator()));
    }

    @Test
    public void infoShowsNameAndMembersAndRenameIsSavedAndShown() throws Exception {
        register("13900003102");
        Common.FamilyInfo family = createFamily("Old Name");
        FamilyInfoActivity info = openInfo(family, 1);
        // A new family holds only its creator, who is shown under the phone number used to
        // register.
        assertEquals("13900003102;", memberNames(info));

        row(info, "Old Name").performClick();
        FamilyNameEditActivity edit = startNext(info, FamilyNameEditActivity.class);
        assertEquals("Old Name", ((EditText) edit.findViewById(R.id.nick_input_box)).getText().toString());
        ((EditText) edit.findViewById(R.id.nick_input_box)).setText("New Name");
        menu(edit, R.id.action_save);
        awaitFinishing(edit);

        // Lets the info screen's refresh after the save run before its rows are searched for the
        // new name.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(info, "New Name"));
        assertEquals("New Name", family(session, family.getId()).getName());
    }

    @Test
    public void emptyFamilyNameIsRefused() throws Exception {
        register("13900003103");
        Common.FamilyInfo family = createFamily("Keep");
        FamilyInfoActivity info = openInfo(family, 1);
        row(info, "Keep").performClick();
        FamilyNameEditActivity edit = startNext(info, FamilyNameEditActivity.class);

        ((EditText) edit.findViewById(R.id.nick_input_box)).setText("  ");
        menu(edit, R.id.action_save);

        awaitToast(edit.getString(R.string.family_name_cannot_empty));
        assertFalse(edit.isFinishing());
        assertEquals("Keep", family(session, family.getId()).getName());
    }

    @Test
    public void invitedRegisteredNumberBecomesAMember() throws Exception {
        // The invitee registers first and signs out, so the number is a registered account when
        // the second user invites it from the family.
        register("13900003111");
        signOut();
        register("13900003110");
        Common.FamilyInfo family = createFamily("Invite Home");
        FamilyInfoActivity info = openInfo(family, 1);

        // Child 0 of the grid is the add cell, which opens the invite screen.
        membersGrid(info).getChildAt(0).performClick();
        AddFamilyMemberActivity invite = startNext(info, AddFamilyMemberActivity.class);
        ((EditText) invite.findViewById(R.id.invite_input_box)).setText("13900003111");
        invite.findViewById(R.id.invite_family_btn).performClick();
        awaitFinishing(invite);

        Intent success = shadowOf(invite).getNextStartedActivity();
        assertEquals(AddMemberSuccessActivity.class.getName(), success.getComponent().getClassName());
        awaitMembers(info, 2);
        assertTrue(memberNames(info), memberNames(info).contains("13900003111;"));
        // The grid's member order is not fixed by the test, so the invitee's cell is child 1 when
        // the names start with that number and child 2 otherwise.
        View invitee = membersGrid(info).getChildAt(memberNames(info).startsWith("13900003111;") ? 1 : 2);
        assertEquals(View.GONE, invitee.findViewById(R.id.head_photo_state).getVisibility());
    }

    @Test
    public void invalidNumberIsRefusedAndNotSent() throws Exception {
        register("13900003112");
        Common.FamilyInfo family = createFamily("Wrong Number Home");
        FamilyInfoActivity info = openInfo(family, 1);
        AddFamilyMemberActivity invite = startInvite(info);
        // The log size is taken before the click so only lines written afterwards are searched
        // below.
        int logged = TestApp.backend().log().size();

        ((EditText) invite.findViewById(R.id.invite_input_box)).setText("2390000311");
        invite.findViewById(R.id.invite_family_btn).performClick();

        // Read right after the click with no wait, so the refusal has to happen on the click
        // itself, before any request.
        assertEquals(invite.getString(R.string.register_mobile_float_err), ((TextView) invite.findViewById(R.id.error)).getText().toString());
        assertFalse(invite.isFinishing());
        List<String> log = TestApp.backend().log();
        // The sublist's toString joins all new lines, so contains finds the request name in any of
        // them.
        assertFalse(log.subList(logged, log.size()).toString().contains("InviteMember"));
    }

    private static AddFamilyMemberActivity startInvite(FamilyInfoActivity info) {
        membersGrid(info).getChildAt(0).performClick();
        return startNext(info, AddFamilyMemberActivity.class);
    }

    @Test
    public void markDayIsAddedShownAndDeleted() throws Exception {
        register("13900003120");
        Common.FamilyInfo family = createFamily("Days Home");
        FamilyInfoActivity info = openInfo(family, 1);

        // Position 5 of the info list holds the mark day add button and the list of days.
        item(info, 5).findViewById(R.id.add_mark_day).performClick();
        FamilyMarkDayActivity add = startNext(info, FamilyMarkDayActivity.class);
        ((EditText) add.findViewById(R.id.name_input_box)).setText("Wedding");
        add.findViewById(R.id.mark_day_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker is shown through a DialogFragment tagged "datePicker"; its dialog is
        // fetched from that fragment to set the date and confirm it.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) add.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(2001, Calendar.JUNE, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(add, R.id.action_save);
        awaitFinishing(add);

        // Lets the info screen refresh after the save before the new day's row is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View day = find(row(info, "Wedding"), "Wedding");
        assertNotNull(day);
        assertEquals(1, family(session, family.getId()).getMarkDayCount());

        ((View) day.getParent().getParent()).performLongClick();
        // The long click above went to the view two parents above the day's name text; idling here
        // shows the confirm dialog it opens.
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is fetched again on each check because item rebinds it; the day is gone
                // when its list has no children.
                return ((LinearLayout) item(info, 5).findViewById(R.id.remember_day_list)).getChildCount() == 0;
            }
        });
        assertEquals(0, family(session, family.getId()).getMarkDayCount());
    }

    @Test
    public void markDayAlreadyDeletedIsSaidSo() throws Exception {
        register("13900003121");
        Common.FamilyInfo family = createFamily("Gone Days Home");
        List<YXFEvent> events = TestApp.record();
        // The day is created through the service rather than the screen, and the event with this
        // code is awaited so it exists before the info screen loads.
        session.getFamilyService().createMarkDay(family.getId(), "Moving Day", System.currentTimeMillis());
        TestApp.awaitEvent(events, -2147287029);
        final FamilyInfoActivity info = openInfo(family, 1);
        View day = (View) find(row(info, "Moving Day"), "Moving Day").getParent().getParent();
        day.performClick();
        // The edit screen is opened before the day is deleted, so its later save targets a day
        // that no longer exists.
        FamilyMarkDayActivity edit = startNext(info, FamilyMarkDayActivity.class);

        // Two long clicks open two confirm dialogs for the same day; the latest one is confirmed
        // first and deletes it, then the older one tries to delete it again.
        day.performLongClick();
        day.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        ((AlertDialog) dialogs.get(dialogs.size() - 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog is only confirmed once the day has left the list, so its delete
        // request is sent for a day already removed.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) item(info, 5).findViewById(R.id.remember_day_list)).getChildCount() == 0;
            }
        });
        ((AlertDialog) dialogs.get(dialogs.size() - 2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second delete is answered with this message.
        awaitToast(info.getString(R.string.app_code_2018));

        // Clears the earlier toast so the next wait can only be satisfied by the save's own toast;
        // the edit screen then shows it and finishes.
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.name_input_box)).setText("Moved Day");
        menu(edit, R.id.action_save);
        awaitToast(edit.getString(R.string.app_code_2018));
        awaitFinishing(edit);
    }

    @Test
    public void leavingTheFamilyClosesItsInfoAndDropsItFromTheList() throws Exception {
        register("13900003130");
        Common.FamilyInfo family = createFamily("Leave Home");
        FamilyInfoActivity info = openInfo(family, 1);

        // Finds the leave row by its label, opens the confirm dialog, and confirming closes the
        // info screen.
        row(info, info.getString(R.string.leave_family)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitFinishing(info);

        assertNull(family(session, family.getId()));
    }

    @Test
    public void coverPickedFromInfoIsUploadedAndSetOnTheFamily() throws Exception {
        register("13900007140");
        Common.FamilyInfo family = createFamily("Cover Home");
        FamilyInfoActivity info = openInfo(family, 1);
        row(info, info.getString(R.string.family_cover)).performClick();
        CoverFamilyPhotoActivity cover = startNext(info, CoverFamilyPhotoActivity.class);

        cover.findViewById(R.id.change_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cover).getNextStartedActivityForResult();
        // An 8 by 6 PNG in one colour, written to the cache dir so the picker result can point at
        // a real file.
        byte[] photo = MediaFeeds.png(8, 6, 0x00ff00);
        File file = new File(cover.getCacheDir(), "cover.png");
        Files.write(file.toPath(), photo);
        ArrayList<MediaFile> picked = new ArrayList<>();
        picked.add(MediaFile.MediaFileBuilder.create().setPath(file.getPath()).setMimeType("image/png").build());
        // The picker's result is handed back by hand under the request intent, with result code
        // 1004 and the picked list under extra_result_items.
        shadowOf(cover).receiveResult(pick.intent, 1004, new Intent().putExtra("extra_result_items", picked));
        awaitFinishing(cover);

        String icon = family(session, family.getId()).getIcon();
        // The icon URL is fetched and must give back exactly the bytes written, so the upload
        // stored the file unchanged.
        assertArrayEquals(photo, read(icon));
        assertFalse(info.isFinishing());
        row(info, info.getString(R.string.family_cover)).performClick();
        // Reopening the cover screen must show the new icon, so the info screen has taken the
        // updated family.
        assertEquals(icon, startNext(info, CoverFamilyPhotoActivity.class).getPhotoPath());
    }

    private static byte[] read(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails; readAllBytes reads until
        // the end of the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void contactPickedBehindThePermissionIsInvited() throws Exception {
        // Registered under the contacts authority so the app's contact queries reach this provider
        // instead of the device's.
        DeviceContacts contacts = Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY).get();
        // One contact with two formatted numbers, one with a landline-style number, one with an
        // empty name; the list must show the first and the unnamed one and leave out the second.
        contacts.add(1, "Grandma", "139 0000 7150", "+86 139-0000-7150");
        contacts.add(2, "Office", "0571-8888");
        contacts.add(3, "", "13900007152");
        register("13900007151");
        Common.FamilyInfo family = createFamily("Contacts Home");
        FamilyInfoActivity info = openInfo(family, 1);
        AddFamilyMemberActivity invite = startInvite(info);

        invite.findViewById(R.id.invite_contact_pick_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(invite).getNextStartedActivityForResult();
        // The permission screen is built from the intent the pick button started; the grant is
        // recorded on the application and the result callback is called directly, after which it
        // starts the contact list.
        PermissionUI permission = Robolectric.buildActivity(PermissionUI.class, ask.intent).setup().get();
        shadowOf(permission.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        permission.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        LocalContactActivity local = startNext(permission, LocalContactActivity.class);
        final RecyclerView list = (RecyclerView) local.findViewById(R.id.local_contact);
        // Contacts load asynchronously, so the list is polled until the first name appears.
        TestApp.await(() -> find(list, "Grandma") != null);
        assertNotNull(find(list, "13900007152"));
        assertNull(find(list, "Office"));

        itemOf(list, "Grandma").performClick();
        assertTrue(local.isFinishing());
        // Activities built separately do not pass results to each other here, so the list's result
        // code and intent are delivered to the invite screen under the original request intent.
        shadowOf(invite).receiveResult(ask.intent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
        // Picking the contact fills in its first number exactly as stored, spaces included.
        assertEquals("139 0000 7150", ((EditText) invite.findViewById(R.id.invite_input_box)).getText().toString());
        invite.findViewById(R.id.invite_family_btn).performClick();
        awaitFinishing(invite);

        awaitMembers(info, 2);
        // The member added from a picked contact is shown under the contact's name.
        assertTrue(memberNames(info), memberNames(info).contains("Grandma;"));
    }

    @Test
    public void numberTypedAfterAPickedContactIsNotNamedAfterIt() throws Exception {
        DeviceContacts contacts = Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY).get();
        contacts.add(1, "Grandma", "13900007155");
        register("13900007154");
        Common.FamilyInfo family = createFamily("Typed Home");
        FamilyInfoActivity info = openInfo(family, 1);
        AddFamilyMemberActivity invite = startInvite(info);
        // With the permission granted beforehand, the pick button starts the contact list directly
        // and no permission screen is built.
        shadowOf(invite.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        invite.findViewById(R.id.invite_contact_pick_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(invite).getNextStartedActivityForResult();
        LocalContactActivity local = Robolectric.buildActivity(LocalContactActivity.class, ask.intent).setup().get();
        final RecyclerView list = (RecyclerView) local.findViewById(R.id.local_contact);
        TestApp.await(() -> find(list, "Grandma") != null);
        itemOf(list, "Grandma").performClick();
        shadowOf(invite).receiveResult(ask.intent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
        EditText input = (EditText) invite.findViewById(R.id.invite_input_box);
        // Clearing the field and typing a different number must drop the picked contact's name, so
        // the new member is not shown as it.
        input.setText("");
        input.setText("13900007156");
        invite.findViewById(R.id.invite_family_btn).performClick();
        awaitFinishing(invite);

        awaitMembers(info, 2);
        assertFalse(memberNames(info), memberNames(info).contains("Grandma"));
    }

    /** The list's item showing the text. */
    private static View itemOf(RecyclerView list, String text) {
        // Climbs from the matching TextView to the list's direct child, the item view the adapter
        // bound; a text not in the list makes find return null and this throws
        // NullPointerException.
        View view = find(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The phone's contacts, as the contacts provider gives them to ContactLoader. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each entry is {id, name, 1 or 0 for having numbers}; phones holds {id as a string,
         * number} pairs.
         */
        private final List<Object[]> contacts = new ArrayList<>();
        private final List<Object[]> phones = new ArrayList<>();

        void add(long id, String name, String... numbers) {
            // The id is kept as a long here but as a String in phones, because query compares
            // phone[0] with a String selection argument. For example add(2, "Office", "0571-8888")
            // stores contact {2, "Office", 1} and phone {"2", "0571-8888"}.
            contacts.add(new Object[]{id, name, numbers.length > 0 ? 1 : 0});
            for (String number : numbers) {
                phones.add(new Object[]{String.valueOf(id), number});
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Built with the caller's projection; RowBuilder.add by column name skips columns not
            // in the projection, so the same row code serves any projection.
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                for (Object[] contact : contacts) {
                    MatrixCursor.RowBuilder row = rows.newRow();
                    row.add(ContactsContract.Contacts._ID, contact[0]);
                    row.add(ContactsContract.Contacts.DISPLAY_NAME, contact[1]);
                    row.add(ContactsContract.Contacts.HAS_PHONE_NUMBER, contact[2]);
                    // The lookup key is made from the id, so contact 1 gets "key1".
                    row.add(ContactsContract.Contacts.LOOKUP_KEY, "key" + contact[0]);
                }
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                for (Object[] phone : phones) {
                    // The selection string is ignored; without arguments every phone row comes
                    // back, otherwise only rows whose id equals the first argument.
                    if (args == null || phone[0].equals(args[0])) {
                        rows.newRow().add(ContactsContract.CommonDataKinds.Phone.NUMBER, phone[1]);
                    }
                }
            }
            // Any other URI gets an empty cursor that still has the requested columns.
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the write methods below change nothing
            // and report no rows.
            return true;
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

    @Test
    public void invitationIsSharedBySmsToTheInvitee() throws Exception {
        register("13900007160");
        Common.FamilyInfo family = createFamily("Sms Home");
        FamilyInfoActivity info = openInfo(family, 1);
        AddFamilyMemberActivity invite = startInvite(info);
        ((EditText) invite.findViewById(R.id.invite_input_box)).setText("13900007161");
        invite.findViewById(R.id.invite_family_btn).performClick();
        awaitFinishing(invite);
        AddMemberSuccessActivity success = startNext(invite, AddMemberSuccessActivity.class);

        // Opens the share dialog; the message channel is picked from its list by its label.
        success.findViewById(R.id.tell_her).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView channels = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        itemOf(channels, success.getString(R.string.share_to_msg)).performClick();
        // The SMS intent is started through the application, not the success screen, so it is
        // awaited and read from the application's shadow.
        TestApp.await(() -> shadowOf(success.getApplication()).peekNextStartedActivity() != null);

        Intent sms = shadowOf(success.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The invitee's number becomes the SMS address and the body starts with the invitation's
        // share title.
        assertEquals("smsto:13900007161", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith(success.getString(R.string.invite_success_share_title)));
    }

    @Test
    public void memberRemovedAndInviteCancelledFromTheMembersGrid() throws Exception {
        // The first number registers and signs out so it is a registered account; the second
        // number, invited below, never registers.
        register("13900007171");
        signOut();
        register("13900007170");
        Common.FamilyInfo family = createFamily("Prune Home");
        List<YXFEvent> events = TestApp.record();
        session.getFamilyService().inviteMember(family.getId(), "13900007171", "Uncle");
        // awaitEvent removes the event it returns, so the second invite waits for a second event
        // with the same code.
        TestApp.awaitEvent(events, -2147287018);
        session.getFamilyService().inviteMember(family.getId(), "13900007172", "Aunt");
        TestApp.awaitEvent(events, -2147287018);
        // Three members are expected: the creator and both invitees.
        FamilyInfoActivity info = openInfo(family, 3);

        // Tapping a member cell opens a list dialog; item 0 then confirm removes the member, item
        // 1 then confirm cancels the pending invite, each with its own toast.
        memberCell(info, "Uncle").performClick();
        chooseItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(info.getString(R.string.remove_success));
        awaitMembers(info, 2);
        memberCell(info, "Aunt").performClick();
        chooseItem(1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(info.getString(R.string.already_cancel_invite));
        awaitMembers(info, 1);

        assertEquals("13900007170;", memberNames(info));
    }

    private static View memberCell(FamilyInfoActivity info, String name) {
        GridView grid = membersGrid(info);
        for (int i = 1; i < grid.getChildCount(); i++) {
            // Names are matched exactly, skipping the add cell at child 0; with no match an
            // AssertionError lists the names currently shown.
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.member_name)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(memberNames(info));
    }

    private static void chooseItem(int which) {
        // The first idle lets the list dialog appear; the click passes no view with position and
        // id both set to which, and the second idle lets the confirm dialog it opens become the
        // latest for clickDialogButton.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
