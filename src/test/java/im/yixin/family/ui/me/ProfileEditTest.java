/*
 * Robolectric tests of editing the profile opened from the self center, each starting from a
 * freshly registered number. openProfile follows the self-center row, and openEditor follows a
 * profile row and keeps the started request in the pending field. closeInto then waits for that
 * editor to finish and feeds its result back to the profile, so these calls have to run in that
 * order for each editor. Saved values are checked on the profile rows, on the self center and in
 * the user service's stored info. The avatar tests stand in the gallery's result directly instead
 * of running the picker.
 */
package im.yixin.family.ui.me;

import static im.yixin.family.ui.me.SelfCenterTest.openSelfCenter;
import static im.yixin.family.ui.me.SelfCenterTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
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
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.common.activity.AvatarFamilyPhotoActivity;
import im.yixin.media.imagepicker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The profile opened from the self center: nickname, gender and birthday are each saved through
 * the user service and shown back on the profile and the self center; an empty nickname is
 * refused. An avatar picked from the gallery is uploaded to the file store and saved to the user;
 * a pick that brings no photo is said so.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * The backend is created first and the app then restarted, so each test starts with no
     * session.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /** The editor opened last, with its request code. */
    private ShadowActivity.IntentForResult pending;

    private static SelfInfoEditActivity openProfile(SelfCenterActivity center) {
        row(center, R.id.self_center_list, center.getString(R.string.self_info)).performClick();
        return Robolectric.buildActivity(SelfInfoEditActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
    }

    /** Opens the editor behind the profile row with the label, as the profile starts it. */
    private <T extends Activity> T openEditor(SelfInfoEditActivity profile, int label, Class<T> type) {
        row(profile, R.id.edit_self_info, profile.getString(label)).performClick();
        // Profile rows start their editors for a result. Taking the request here keeps the intent
        // that closeInto hands back with the result.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, started.intent).setup().get();
        pending = started;
        return editor;
    }

    /** Waits for the editor to close and hands its result back to the profile. */
    private void closeInto(final Activity editor, SelfInfoEditActivity profile) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // Delivers the editor's result code and intent against the original request, as the
        // framework would. The idle then runs whatever the profile posts while handling the
        // result.
        shadowOf(profile).receiveResult(pending.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity editor) {
        ((Toolbar) editor.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    @Test
    public void nicknameGenderAndBirthdayAreSavedAndShown() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900003011");
        // Waits for the event with this code after registering and before building any screen.
        TestApp.awaitEvent(events, -2147352573);
        SelfCenterActivity center = openSelfCenter();
        SelfInfoEditActivity profile = openProfile(center);

        NickSettingActivity nick = openEditor(profile, R.string.nick, NickSettingActivity.class);
        ((EditText) nick.findViewById(R.id.nick_input_box)).setText("Grandma");
        save(nick);
        closeInto(nick, profile);
        row(profile, R.id.edit_self_info, "Grandma");
        // The self center shows the new nickname in its name-and-gender text, so the change shows
        // up on a screen that was built earlier.
        assertEquals("Grandma", ((TextView) row(center, R.id.self_center_list, "Grandma").findViewById(R.id.self_name_gender)).getText().toString());

        GenderSettingActivity gender = openEditor(profile, R.string.gender, GenderSettingActivity.class);
        // Picking a gender finishes the editor without a save step.
        gender.findViewById(R.id.gender_male).performClick();
        closeInto(gender, profile);
        row(profile, R.id.edit_self_info, profile.getString(R.string.male));

        BirthdaySettingActivity birthday = openEditor(profile, R.string.birthday, BirthdaySettingActivity.class);
        birthday.findViewById(R.id.birthday_layout).performClick();
        // The date picker lives in a framework dialog fragment, which is shown only after the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) birthday.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Calendar months start at zero, so MAY is the fifth month and the profile shows
        // "1990-05-12".
        picker.updateDate(1990, Calendar.MAY, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(birthday);
        closeInto(birthday, profile);
        row(profile, R.id.edit_self_info, "1990-05-12");

        Common.UserInfo saved = session.getUserService().getMyUserInfo();
        assertEquals("Grandma", saved.getNickname());
        assertEquals(Common.Sex.MAN, saved.getSex());
        Calendar day = Calendar.getInstance();
        // The stored birthday is epoch milliseconds. It is read back in the default time zone and
        // compared field by field.
        day.setTimeInMillis(saved.getBirthday());
        assertEquals(1990, day.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, day.get(Calendar.MONTH));
        assertEquals(12, day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void emptyNicknameIsRefusedAndNotSent() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900003012");
        TestApp.awaitEvent(events, -2147352573);
        SelfInfoEditActivity profile = openProfile(openSelfCenter());
        NickSettingActivity nick = openEditor(profile, R.string.nick, NickSettingActivity.class);

        ((EditText) nick.findViewById(R.id.nick_input_box)).setText("   ");
        save(nick);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(nick.getString(R.string.nick_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        // Gives any asynchronous save time to post an event before checking that none with this
        // code was recorded.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        for (YXFEvent event : events) {
            assertTrue(event.getCode() != -2147352574);
        }
        // The stored nickname is still empty, as it is straight after registering.
        assertEquals("", session.getUserService().getMyUserInfo().getNickname());
    }

    /** "Pick from album" in the avatar screen's chooser; the gallery's result, as the picker returns it. */
    private static void pickFromGallery(AvatarFamilyPhotoActivity avatar, ArrayList<MediaFile> picked) {
        avatar.findViewById(R.id.change_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the second chooser item, at position 1, through the adapter's own view, as a tap
        // would.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Answers the gallery request with result code 1004 and the picked list under the extra
        // the picker uses.
        shadowOf(avatar).receiveResult(gallery.intent, 1004, new Intent().putExtra("extra_result_items", picked));
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndSaved() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900001721");
        // This test waits on a different event code before opening the profile.
        TestApp.awaitEvent(events, -2147221503);
        SelfInfoEditActivity profile = openProfile(openSelfCenter());
        AvatarFamilyPhotoActivity avatar = openEditor(profile, R.string.head_view, AvatarFamilyPhotoActivity.class);
        // Writes a real 8 by 8 JPEG into the app's pictures directory, so the upload has bytes to
        // send and the test can compare them afterwards.
        File photo = new File(avatar.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "grandma.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<MediaFile> picked = new ArrayList<>();
        picked.add(MediaFile.MediaFileBuilder.create().setPath(photo.getPath()).setMimeType("image/jpeg").setSize(photo.length()).build());

        pickFromGallery(avatar, picked);
        closeInto(avatar, profile);

        String url = session.getUserService().getMyUserInfo().getPhoto();
        assertEquals(url, avatar.getPhotoPath());
        // The same URL is kept on the avatar screen, returned to the profile in the "photo" extra
        // and saved on the user.
        assertEquals(url, shadowOf(avatar).getResultIntent().getStringExtra("photo"));
        // Downloading the saved URL gives back the file's exact bytes, which shows the photo was
        // uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), readAll(new URL(url).openStream()));
    }

    @Test
    public void galleryPickWithoutAPhotoIsRefused() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900001722");
        TestApp.awaitEvent(events, -2147352573);
        SelfInfoEditActivity profile = openProfile(openSelfCenter());
        AvatarFamilyPhotoActivity avatar = openEditor(profile, R.string.head_view, AvatarFamilyPhotoActivity.class);

        // An empty list stands for a pick that brings back no photo.
        pickFromGallery(avatar, new ArrayList<MediaFile>());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(avatar.getString(R.string.photo_choose_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(avatar.isFinishing());
        // The user's photo stays empty, and the avatar screen stays open.
        assertEquals("", session.getUserService().getMyUserInfo().getPhoto());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Appends each chunk until read returns -1 at the end of the stream, then closes the
        // stream, so the caller does not close it again.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
