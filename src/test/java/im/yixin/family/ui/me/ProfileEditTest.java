package im.yixin.family.ui.me;

import static im.yixin.family.ui.me.SelfCenterTest.openSelfCenter;
import static im.yixin.family.ui.me.SelfCenterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The profile opened from the self center: nickname, gender and birthday are each saved through
 * the user service and shown back on the profile and the self center; an empty nickname is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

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
        TestApp.awaitEvent(events, -2147352573);
        SelfCenterActivity center = openSelfCenter();
        SelfInfoEditActivity profile = openProfile(center);

        NickSettingActivity nick = openEditor(profile, R.string.nick, NickSettingActivity.class);
        ((EditText) nick.findViewById(R.id.nick_input_box)).setText("Grandma");
        save(nick);
        closeInto(nick, profile);
        row(profile, R.id.edit_self_info, "Grandma");
        assertEquals("Grandma", ((TextView) row(center, R.id.self_center_list, "Grandma").findViewById(R.id.self_name_gender)).getText().toString());

        GenderSettingActivity gender = openEditor(profile, R.string.gender, GenderSettingActivity.class);
        gender.findViewById(R.id.gender_male).performClick();
        closeInto(gender, profile);
        row(profile, R.id.edit_self_info, profile.getString(R.string.male));

        BirthdaySettingActivity birthday = openEditor(profile, R.string.birthday, BirthdaySettingActivity.class);
        birthday.findViewById(R.id.birthday_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) birthday.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(1990, Calendar.MAY, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(birthday);
        closeInto(birthday, profile);
        row(profile, R.id.edit_self_info, "1990-05-12");

        Common.UserInfo saved = session.getContactService().getMyUserInfo();
        assertEquals("Grandma", saved.getNickname());
        assertEquals(Common.Sex.MAN, saved.getSex());
        Calendar day = Calendar.getInstance();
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
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        for (YXFEvent event : events) {
            assertTrue(event.getCode() != -2147352574);
        }
        assertEquals("", session.getContactService().getMyUserInfo().getNickname());
    }
}
