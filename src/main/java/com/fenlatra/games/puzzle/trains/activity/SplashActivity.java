/*
 * Shows the splash layout for 2000 ms, then a Timer task opens ModesActivity and finishes the
 * splash. onDestroy cancels the timer, which discards the task if it has not run yet.
 */
package com.fenlatra.games.puzzle.trains.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlatra.games.puzzle.trains.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private TimerTask splashTask;
    private Timer timer;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        this.timer = new Timer();
        this.splashTask = new TimerTask() {
            // Runs on the Timer's own background thread, not the UI thread.
            public final void run()
            {
                Intent intent = new Intent(SplashActivity.this, ModesActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        };

        this.timer.schedule(this.splashTask, 2000L);
    }

    protected void onDestroy()
    {
        this.timer.cancel();
        super.onDestroy();
    }
}
