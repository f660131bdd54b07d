/*
 * Tests the image grid that the menu opens: its columns and cells, which cells carry the solved
 * mark, what a tap on a cell starts, and the analytics lines written by the interstitial ad's
 * callbacks. Analytics only writes to the log, so events() reads the lines back from ShadowLog
 * under the Analytics tag. openGrid and events are shared with ImagePuzzleTest.
 */
package com.fenlatra.games.puzzle.trains.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenlatra.games.puzzle.trains.R;
import com.fenlatra.games.puzzle.trains.utils.AdManager;
import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {
    @Before
    public void freshAds() {
        // Clears the static AdManager, so each test can request a new ad at once with no ad left
        // over from an earlier test.
        AdManager.getInstance().interstitialAd = null;
        AdManager.getInstance().setLastInterstitialRequestTime(0);
    }

    /** Opens the grid as the menu's difficulty button does. */
    static ImageSelectorActivity openGrid(int difficultyButton) {
        // The grid is built from the intent the menu really sent, so its mode extra matches the
        // button. The idle lets posted work run, so the grid has its child cells.
        Activity menu = Robolectric.buildActivity(ModesActivity.class).setup().get();
        menu.findViewById(difficultyButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ImageSelectorActivity grid = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        // ShadowLog keeps every line logged during the test, so events from earlier steps stay in
        // the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        return events;
    }

    private static int cellViews(GridView grid, int position) {
        // A cell holds 1 view for the image alone and 2 when the check mark was added.
        return ((ViewGroup) grid.getChildAt(position)).getChildCount();
    }

    @Test
    @Config(qualifiers = "w640dp-h800dp")
    public void gridShowsEveryImageAndMarksSolvedOnesOnTheirDifficulty() {
        // On this 640x800 dp screen, the grid is expected to use two columns.
        ImageSelectorActivity activity = openGrid(R.id.btnMedium);
        // The flag is set after a first open and the grid is then opened again, so the new adapter
        // reads it. Imgv22modeMedium marks image 2, the cell at position 1.
        activity.getSharedPreferences((String) null, 0).edit().putBoolean("Imgv22modeMedium", true).commit();
        activity = openGrid(R.id.btnMedium);
        GridView grid = activity.findViewById(R.id.gridViewImages);
        assertEquals(2, grid.getNumColumns());
        assertEquals(activity.getResources().getInteger(R.integer.images_count), grid.getChildCount());
        assertEquals(1, cellViews(grid, 0));
        assertEquals(2, cellViews(grid, 1));

        // The same image on Easy has no mark, because the key includes the difficulty.
        grid = openGrid(R.id.btnEasy).findViewById(R.id.gridViewImages);
        assertEquals(1, cellViews(grid, 1));
    }

    @Test
    public void tapOpensThePuzzleAndComingBackShowsTheAd() {
        openGrid(R.id.btnEasy);
        ImageSelectorActivity activity = openGrid(R.id.btnHard);
        GridView grid = activity.findViewById(R.id.gridViewImages);
        // Tapping position 2 starts ImagePuzzle for a result with request code 1, mode Hard and
        // imageNum 3, since image numbers are one more than positions.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ImagePuzzle.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Hard", started.intent.getStringExtra("mode"));
        assertEquals(3, started.intent.getIntExtra("imageNum", 0));
        assertTrue(events().contains("GamePlayEvent, Hard, Start, Image: 3"));
        // The tap also loads an interstitial ad, which is kept on the shared AdManager.
        assertTrue(AdManager.getInstance().interstitialAd.isLoaded());

        // Coming back from the puzzle shows the loaded ad, so the ad is no longer loaded and an
        // Opened event carrying the mode is logged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(AdManager.getInstance().interstitialAd.isLoaded());
        assertTrue(events().contains("AdEvent, Interstitial Ad, Opened, Hard"));

        // A second tap within the interval requests no new ad.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(AdManager.getInstance().interstitialAd.isLoaded());
        // A single Loaded line in the whole log confirms that the second tap loaded nothing.
        assertEquals(1, events().stream().filter(e -> e.contains("Loaded")).count());
    }

    @Test
    public void adCallbacksSendTheirEvents() throws Exception {
        ImageSelectorActivity activity = openGrid(R.id.btnEasy);
        // adListener is a private field, so reflection fetches it and its callbacks are called
        // directly.
        Field field = ImageSelectorActivity.class.getDeclaredField("adListener");
        field.setAccessible(true);
        AdListener listener = (AdListener) field.get(activity);

        // Code 3 is logged by its AdRequest constant name, ERROR_CODE_NO_FILL, while an unknown
        // code such as 42 leaves the label empty. Close and leave-application events carry the
        // mode, and leaving the app is logged as Clicked.
        listener.onAdFailedToLoad(3);
        listener.onAdFailedToLoad(42);
        listener.onAdClosed();
        listener.onAdLeftApplication();
        List<String> events = events();
        assertTrue(events.contains("AdEvent, Interstitial Ad, Failed, ERROR_CODE_NO_FILL"));
        assertTrue(events.contains("AdEvent, Interstitial Ad, Failed, "));
        assertTrue(events.contains("AdEvent, Interstitial Ad, Closed, Easy"));
        assertTrue(events.contains("AdEvent, Interstitial Ad, Clicked, Easy"));
    }
}
