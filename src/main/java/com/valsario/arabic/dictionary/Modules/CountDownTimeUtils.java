package com.valsario.arabic.dictionary.Modules;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown in whole seconds on the main thread: onPerSecond gets the seconds left once a
 * second (60, 59 … 1), then onCompelete runs. stop() ends it early.
 */
public class CountDownTimeUtils {

    public interface ITimer {
        void onPerSecond(int secondsLeft);

        void onCompelete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ITimer timer;
    private final int seconds;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                timer.onPerSecond(secondsLeft--);
                handler.postDelayed(this, 1000);
            } else {
                timer.onCompelete();
            }
        }
    };

    public CountDownTimeUtils(ITimer timer, int seconds) {
        this.timer = timer;
        this.seconds = seconds;
    }

    public void start() {
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
