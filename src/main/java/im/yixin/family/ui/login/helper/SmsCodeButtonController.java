/*
 * Countdown timer that drives a code button: each tick updates the button state first, then defers
 * to CountdownTimer. When a tick reports 50 seconds, codeReady is set, and the button is shown and
 * enabled unless locked, otherwise hidden.
 */
package im.yixin.family.ui.login.helper;

import android.view.View;
import android.widget.TextView;

import im.yixin.util.CountdownTimer;

public class SmsCodeButtonController extends CountdownTimer {
    private TextView button;
    private boolean codeReady = false;
    private boolean locked = false;

    public SmsCodeButtonController(TickListener listener, TextView button) {
        super(listener);
        this.button = button;
    }

    @Override
    protected void onTick(int seconds) {
        updateCodeState(seconds);
        super.onTick(seconds);
    }

    private void updateCodeState(int seconds) {
        // Only the exact value 50 triggers this; a countdown that skips 50 never changes the
        // button.
        if (seconds == 50) {
            this.codeReady = true;
            initHandler();
        }

    }

    private void initHandler() {
        if (this.codeReady && !this.locked) {
            this.button.setVisibility(View.VISIBLE);
            this.button.setEnabled(true);
        } else {
            this.button.setVisibility(View.GONE);
        }

    }

}
