/*
 * Builds a letter index view on the test application and loads a 28-entry letter array. It lays
 * the view out 280 pixels tall and drives one finger gesture through it: down, move, up. The
 * listener must hear the letter under each touch and then the release, in that order.
 */
package im.yixin.common.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker's letter index: its letters come from the resources that the hand-written R
 * classes pin, and a touch picks the letter under the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterIndexViewTest {

    @Test
    public void touchPicksTheLetterUnderTheFinger() {
        LetterIndexView view = new LetterIndexView(RuntimeEnvironment.getApplication());
        view.setLetters(R.array.letters_fun_star_abc);
        // The listener appends to this one list, so its string form records letters and the
        // release in the order the calls came.
        final List<String> picked = new ArrayList<>();
        view.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchReleased() {
                picked.add("released");
            }

            @Override
            public void onLetterChanged(String letter) {
                picked.add(letter);
            }
        });
        // 28 letters (↑, ☆, A to Z) over 280 pixels: 10 pixels each.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), 280);

        // With 10 pixels per slot, y 25 falls in slot 25 / 10 = 2, counting from zero: the third
        // entry, A, after ↑ and ☆.
        touch(view, MotionEvent.ACTION_DOWN, 25);
        // y 279 falls in slot 27, the last entry, Z. The expected list holds only A and Z, so a
        // move reports the letter where it ends, not the letters it passes over.
        touch(view, MotionEvent.ACTION_MOVE, 279);
        // Lifting at the same place adds no letter, only the release call.
        touch(view, MotionEvent.ACTION_UP, 279);

        assertEquals("[A, Z, released]", picked.toString());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last argument is the meta state, here
        // none.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        // Obtained events come from a shared pool and are handed back once dispatched.
        event.recycle();
    }
}
