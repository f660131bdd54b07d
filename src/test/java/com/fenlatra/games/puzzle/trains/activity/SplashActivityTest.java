/*
 * Checks that the launcher entry is SplashActivity, that it later starts the menu and finishes,
 * and that nothing is started once it has been destroyed early. The waits use Thread.sleep in real
 * time and poll for the started intent.
 */
package com.fenlatra.games.puzzle.trains.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenlatra.games.puzzle.trains.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ActivityController<SplashActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launch intent must name SplashActivity, so this also checks the app's
        // entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void launcherOpensTheMenuAfterTwoSeconds() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        // Right after setup, no activity has been started yet.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        Intent next = null;
        // Polls every 100 ms for up to 10 s in total, and stops as soon as an intent appears.
        for (int waited = 0; next == null && waited < 10000; waited += 100) {
            Thread.sleep(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(ModesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The menu is built from the splash's own intent and must show both the Easy button and
        // the XXXHard button.
        Activity menu = Robolectric.buildActivity(ModesActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnEasy).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnXXXHard).getVisibility());
    }

    @Test
    public void leavingEarlyOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        // The splash is paused, stopped and destroyed before its delay ends, then the test waits
        // 2.5 s, past the two seconds of the first test, and no activity may have been started.
        splash.pause().stop().destroy();
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
