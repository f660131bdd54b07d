package com.fenlatra.games.puzzle.trains.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.fenlatra.games.puzzle.trains.R;

/**
 * The game clock: while running it counts on each second on the main thread and shows its time in
 * the activity's textViewHoursValue, textViewMinutesValue and textViewSecondsValue.
 */
public class Stopwatch {
    private static Stopwatch instance;

    public int hours;
    public int minutes;
    public int seconds;
    private Activity activity;
    /**
     * Posting on the main looper lets tick update the fields and views with no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        public void run() {
            seconds++;
            if (seconds == 60) {
                seconds = 0;
                minutes++;
            }
            // This is checked after the seconds, so 0:59:59 becomes 1:00:00 in one tick.
            if (minutes == 60) {
                minutes = 0;
                hours++;
            }
            show();
            // It posts itself again; only removeCallbacks in pause or resume stops it.
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * With fresh true, starts a new stopwatch at zero in place of the current one; with false,
     * gives the current one. Either shows its time in the given activity.
     */
    public static Stopwatch getInstance(Context context, boolean fresh) {
        if (fresh && instance != null) {
            // Stops the old tick so two stopwatches never count into the same views.
            instance.pause();
        }
        if (fresh || instance == null) {
            instance = new Stopwatch();
        }
        // The context must be an Activity that holds the three time views, or the cast or show
        // fails.
        instance.activity = (Activity) context;
        return instance;
    }

    public void resume() {
        // Removing first keeps a single tick pending even when resume is called twice.
        this.handler.removeCallbacks(this.tick);
        show();
        this.handler.postDelayed(this.tick, 1000L);
    }

    public void pause() {
        this.handler.removeCallbacks(this.tick);
    }

    private void show() {
        ((TextView) this.activity.findViewById(R.id.textViewHoursValue)).setText(String.valueOf(this.hours));
        ((TextView) this.activity.findViewById(R.id.textViewMinutesValue)).setText(String.format("%02d", this.minutes));
        ((TextView) this.activity.findViewById(R.id.textViewSecondsValue)).setText(String.format("%02d", this.seconds));
    }
}
