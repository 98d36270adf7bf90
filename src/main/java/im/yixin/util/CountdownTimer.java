/*
 * Counts down from a given number and reports each value to a listener on the main thread. A
 * java.util.Timer thread posts one message per period. The main-looper handler then decrements the
 * shared counter, stops the timer at zero and calls onTick. Calling start again restarts the
 * countdown.
 */
package im.yixin.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private TickListener listener;
    private Timer timer;
    private int remaining;
    private Handler handler;

    public CountdownTimer(TickListener listener) {
        this.listener = listener;

        initHandler();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        remaining--;

                        // Stops before reporting. With count 3, the listener sees 3 immediately
                        // from start, then 2, 1 and 0, and the timer is cancelled when 0 is
                        // reached.
                        checkFinished();

                        onTick(remaining);
                        break;
                }
            }

            private void checkFinished() {
                if (remaining <= 0) {
                    stop();
                }
            }

        };
    }

    /**
     * 开始倒计时
     *
     * @param count  倒计时数量
     * @param after  起始之后多少毫秒触发
     * @param period 间隔多少毫秒触发
     */
    public void start(final int count, int after, int period) {
        // Cancels any running countdown; a cancelled Timer cannot be reused, so a new one is
        // created below.
        stop();

        if (timer == null) {
            timer = new Timer();
        }

        remaining = count;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        };

        onTick(count);

        // after is the delay before the first tick and period is the gap between ticks, both in
        // milliseconds.
        timer.schedule(task, after, period);
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 倒计时每次触发回调方法
     *
     * @param remaining 倒计时数量
     */
    protected void onTick(int remaining) {
        if (listener != null) {
            listener.onTick(remaining);
        }
    }

    /**
     * 倒计时每次触发回调监听接口
     */
    public interface TickListener {

        /**
         * 倒计时每次触发回调方法
         *
         * @param remaining 倒计时数量
         */
        void onTick(int remaining);
    }

}
