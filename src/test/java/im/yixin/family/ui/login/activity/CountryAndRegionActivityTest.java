/*
 * Walks from the login screen into the country picker and back. A touch on the letter index
 * scrolls the list to that letter's first entry, and typed search text filters it down to one row.
 * Tapping that row sets a result which, handed back to the entrance, fills the country name. The
 * phone field's canonical number then carries that country's code in front of the local digits.
 */
package im.yixin.family.ui.login.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.family.R;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.common.widget.PhoneNumberEditText;
import im.yixin.family.ui.login.fragment.LoginFragment;
import im.yixin.util.country.CountryCodes;

import java.time.Duration;

/**
 * The country picker from the login screen: a letter jumps the list to its countries, a search
 * narrows it, and the picked country's code returns to the phone field.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryAndRegionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void letterJumpsSearchNarrowsAndPickedCodeReturnsToPhoneField() {
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class,
                ActivityNavigator.entranceIntent(RuntimeEnvironment.getApplication())).setup().get();
        entrance.findViewById(R.id.login).performClick();
        View login = entrance.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()).getView();
        login.findViewById(R.id.country_layout).performClick();
        // The login fragment starts the picker from the entrance. The request intent is taken from
        // the entrance's shadow here and reused at the end to return the result.
        Intent request = shadowOf(entrance).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(CountryAndRegionActivity.class, request).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.country_list_view);

        // Both touches land at 9.5/28 of the strip's height, the middle of the slot with index 9
        // counting from zero. A small rounding either way still hits H.
        View letters = picker.findViewById(R.id.letter_index);
        // ↑, ☆, then A to Z: H is the tenth of 28
        touch(letters, MotionEvent.ACTION_DOWN, letters.getHeight() * 9.5f / 28);
        touch(letters, MotionEvent.ACTION_UP, letters.getHeight() * 9.5f / 28);
        // Idling lets the scroll posted by the touch run before the first visible position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) CountryCodes.letterPositions.get("H"),
                ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        ((TextView) picker.findViewById(R.id.search_text)).setText("hong");
        // Advancing the looper clock by 250 ms runs any work the text change posted with a delay
        // up to that long. The item count is therefore read after the filter applies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        // The two activities are built separately, so the picker's result does not reach the
        // entrance on its own. Its result code and intent are handed to the entrance under the
        // original request.
        shadowOf(entrance).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Hong Kong (China)", ((TextView) login.findViewById(R.id.country_name)).getText().toString());
        PhoneNumberEditText phone = (PhoneNumberEditText) login.findViewById(R.id.phone_number_edittext);
        phone.setText("61234567");
        // With the local digits typed, the canonical form is the picked country's code with a plus
        // sign, then a space, then the number.
        assertEquals("+852 61234567", phone.getCanonicalPhoneNumber());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The x position is fixed at 5 inside the strip, so only y picks the letter. Each call
        // stamps its event with the current uptime.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
