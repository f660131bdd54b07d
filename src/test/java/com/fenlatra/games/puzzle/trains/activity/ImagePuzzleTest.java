/*
 * Drives ImagePuzzle the way a player reaches it: menu, difficulty grid, a tap on a cell, and then
 * the intent that tap started is built into the activity. The board is read back from the tiles'
 * laid-out positions, where a tile tagged n belongs in slot n, and from the null-named shared
 * preferences, which save() fills to stage a game in progress. Touches go through
 * dispatchTouchEvent, and idle advances the main looper in virtual time, so posted work such as
 * clock ticks and delayed panels runs without real waiting.
 */
package com.fenlatra.games.puzzle.trains.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlatra.games.puzzle.trains.R;
import com.fenlatra.games.puzzle.trains.utils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {
    private ImagePuzzle activity;
    private FrameLayout board;

    @Before
    public void freshAds() {
        // The AdManager instance is static and can outlive a single test, so its ad and request
        // times are cleared, which lets a new ad be requested at once.
        AdManager.getInstance().interstitialAd = null;
        AdManager.getInstance().setLastInterstitialRequestTime(0);
        AdManager.getInstance().setLastBannerRequestTime(0);
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis of virtual time, which is how
        // posted delays and the stopwatch's 1000 ms ticks fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens image number image of the grid that the difficulty button opens, laid out and focused. */
    private void open(int difficultyButton, int image) {
        ImageSelectorActivity grid = ImageSelectorActivityTest.openGrid(difficultyButton);
        GridView cells = grid.findViewById(R.id.gridViewImages);
        // Grid positions start at 0 while image numbers start at 1, so image 1 is child and
        // position 0.
        cells.performItemClick(cells.getChildAt(image - 1), image - 1, image - 1);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        ActivityController<ImagePuzzle> controller = Robolectric.buildActivity(ImagePuzzle.class, intent).setup();
        idle(50);
        // setup() does not give window focus, so focus is sent here, with an idle on each side so
        // that posted work can run.
        controller.windowFocusChanged(true);
        idle(50);
        activity = controller.get();
        board = activity.findViewById(R.id.framelayout_puzzle);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0);
    }

    /**
     * Tile i is stored as the slot it sits in, which is the form the drag test checks after a
     * save. The clock is stored in three parts, and commit writes at once so the activity built
     * next reads them.
     */
    private static void save(String game, int[] order, int hours, int minutes, int seconds) {
        SharedPreferences.Editor edit = prefs().edit();
        for (int i = 0; i < order.length; i++) {
            edit.putInt(game + "tile" + i, order[i]);
        }
        edit.putInt(game + "time:hours", hours).putInt(game + "time:minutes", minutes)
                .putInt(game + "time:seconds", seconds).commit();
    }

    private View tile(int tag) {
        // Tiles carry their number as a String tag.
        return board.findViewWithTag(String.valueOf(tag));
    }

    private int slot(View tile) {
        // The slot is row * size + column, counted in whole tile sizes. On the 3x3 board, a tile
        // with left = 2w and top = h is in slot 1 * 3 + 2 = 5. Size is the square root of the
        // child count, so the board must hold only its n*n tiles.
        int size = (int) Math.sqrt(board.getChildCount());
        return (tile.getTop() / tile.getHeight()) * size + tile.getLeft() / tile.getWidth();
    }

    /**
     * Returns true at the first tile found outside its home slot, and false only when every tile
     * is home.
     */
    private boolean shuffled() {
        for (int tag = 0; tag < board.getChildCount(); tag++) {
            if (slot(tile(tag)) != tag) {
                return true;
            }
        }
        return false;
    }

    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private void touch(int action, int[] at) {
        // Coordinates come from getLocationInWindow, which suits dispatching through the
        // activity's window. The 20 ms idle lets work posted by one event run before the next
        // event arrives.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        idle(20);
    }

    private void drag(View tile, int[] to) {
        int[] from = center(tile);
        touch(MotionEvent.ACTION_DOWN, from);
        // A move to the midpoint comes before the final move, so the drag passes through a step
        // instead of jumping from the press straight to the drop point.
        touch(MotionEvent.ACTION_MOVE, new int[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private void tap(int id) {
        touch(MotionEvent.ACTION_DOWN, center(activity.findViewById(id)));
        touch(MotionEvent.ACTION_UP, center(activity.findViewById(id)));
        // 600 ms of idle lets delayed work caused by the tap run before the test checks any views.
        idle(600);
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(600);
    }

    private String shownTime() {
        // Builds the time as h:mm:ss from the texts the stopwatch writes, for example 1:02:03.
        return ((TextView) activity.findViewById(R.id.textViewHoursValue)).getText() + ":"
                + ((TextView) activity.findViewById(R.id.textViewMinutesValue)).getText() + ":"
                + ((TextView) activity.findViewById(R.id.textViewSecondsValue)).getText();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void tilesAreShuffledAndDraggingSwapsAndSavesThem() {
        // Medium gives a 4x4 board of 16 tiles, and a new game must start with at least one tile
        // out of place.
        open(R.id.btnMedium, 1);
        assertEquals(16, board.getChildCount());
        assertTrue(shuffled());

        // Reopening on Easy replaces both activity and board with a new 3x3 game of image 1.
        open(R.id.btnEasy, 1);
        assertEquals(9, board.getChildCount());

        View dragged = tile(0);
        int draggedSlot = slot(dragged);
        // One board height below the board's centre lies outside the board, where no tile is.
        int[] away = {center(board)[0], center(board)[1] + board.getHeight()};
        drag(dragged, away);
        // A drop on no tile leaves the tile where it was and saves nothing under the
        // Imgv21modeEasy prefix.
        assertEquals(draggedSlot, slot(dragged));
        assertFalse(prefs().contains("Imgv21modeEasytile0"));
        // After a drop on no tile, a touch away from the tiles moves none.
        touch(MotionEvent.ACTION_DOWN, away);
        assertEquals(draggedSlot, slot(dragged));
        touch(MotionEvent.ACTION_UP, away);

        View target = tile(draggedSlot == 8 ? 7 : 8);
        int targetSlot = slot(target);
        drag(dragged, center(target));
        // A drop on a tile swaps the two tiles. After that, every tile's current slot is saved
        // under tile plus its tag.
        assertEquals(targetSlot, slot(dragged));
        assertEquals(draggedSlot, slot(target));
        for (int tag = 0; tag < 9; tag++) {
            assertEquals(slot(tile(tag)), prefs().getInt("Imgv21modeEasytile" + tag, -1));
        }
    }

    @Test
    public void theLastSwapWinsTheImage() {
        // Tiles 0 and 1 are swapped, everything else is home, and the clock shows 0:01:05, so a
        // single drag wins.
        save("Imgv21modeEasy", new int[] {1, 0, 2, 3, 4, 5, 6, 7, 8}, 0, 1, 5);
        open(R.id.btnEasy, 1);
        // A saved game first offers the resume options, and Resume loads the staged order.
        activity.findViewById(R.id.buttonResume).performClick();
        idle(50);

        drag(tile(0), center(tile(1)));
        // A win sets the solved flag that the grid reads and removes the saved tiles, so the game
        // is not offered for resume again.
        assertTrue(prefs().getBoolean("Imgv21modeEasy", false));
        assertFalse(prefs().contains("Imgv21modeEasytile0"));
        assertEquals(activity.getString(R.string.congratulations), ShadowToast.getTextOfLatestToast());
        assertTrue(ImageSelectorActivityTest.events().stream().anyMatch(e -> e.startsWith("GamePlayEvent, Easy, Win, Image: 1")));
        assertEquals(View.VISIBLE, visibility(R.id.linearLayoutOptions));
        // Right after the win the pause panel is still hidden; it shows within another 2100 ms of
        // idle.
        assertEquals(View.INVISIBLE, visibility(R.id.relativeLayoutPausePanel));
        idle(2100);
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutPausePanel));
    }

    @Test
    @Config(qualifiers = "w300dp-h200dp")
    public void anImageLargerThanAWideScreenFitsOnIt() {
        // The qualifier gives a 300x200 dp screen, so the board must fit within the background's
        // height and stay square.
        open(R.id.btnEasy, 1);
        assertTrue(board.getHeight() <= activity.findViewById(R.id.framelayout_background).getHeight());
        assertEquals(board.getWidth(), board.getHeight());
    }

    @Test
    public void pauseButtonAndBackStopTheClock() {
        open(R.id.btnEasy, 2);
        // After 1.5 s of idle, at least one tick has fired and the clock has left 0:00:00.
        idle(1500);
        assertNotEquals("0:00:00", shownTime());

        // The pause icon toggles, so a second tap resumes. Back pauses as well, and a second back
        // resumes.
        tap(R.id.imageViewPause);
        assertClockStoppedThenGoesOnAfter(() -> tap(R.id.imageViewPause));
        back();
        assertClockStoppedThenGoesOnAfter(this::back);
    }

    /**
     * Checks that the panel shows and the time holds through 3 s of idle. Once resume runs, the
     * panel hides and the time has moved 2 s later.
     */
    private void assertClockStoppedThenGoesOnAfter(Runnable resume) {
        assertEquals(View.VISIBLE, visibility(R.id.relativeLayoutPausePanel));
        String paused = shownTime();
        idle(3000);
        assertEquals(paused, shownTime());
        resume.run();
        assertEquals(View.INVISIBLE, visibility(R.id.relativeLayoutPausePanel));
        idle(2000);
        assertNotEquals(paused, shownTime());
    }

    @Test
    public void aSavedGameResumesOrStartsAnew() {
        // Tile t is staged in slot 15 - t, so tile 0 sits in slot 15 and tile 15 in slot 0.
        int[] reversed = new int[16];
        for (int i = 0; i < 16; i++) {
            reversed[i] = 15 - i;
        }
        save("Imgv22modeMedium", reversed, 1, 2, 3);
        open(R.id.btnMedium, 2);
        // A saved game adds the resume panel, and either button removes it from the view tree.
        assertNotNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        activity.findViewById(R.id.buttonResume).performClick();
        idle(50);
        assertNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        for (int tag = 0; tag < 16; tag++) {
            assertEquals(15 - tag, slot(tile(tag)));
        }
        assertEquals("1:02:03", shownTime());

        open(R.id.btnMedium, 2);
        activity.findViewById(R.id.buttonNewGame).performClick();
        idle(50);
        assertNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        // New Game removes the save, reshuffles the board and restarts the clock at 0:00:00.
        assertFalse(prefs().contains("Imgv22modeMediumtile0"));
        assertTrue(shuffled());
        assertEquals("0:00:00", shownTime());
    }

    @Test
    public void optionsResetNextHomeAndHelp() {
        open(R.id.btnMedium, 3);
        // Reset keeps the 4x4 board and shuffles it again.
        activity.findViewById(R.id.buttonReset).performClick();
        idle(600);
        assertEquals(16, board.getChildCount());
        assertTrue(shuffled());

        // The event names image 4, so Next moves from image 3 to image 4 on the same difficulty.
        // Afterwards the Next button and its label are INVISIBLE.
        assertEquals(View.VISIBLE, visibility(R.id.buttonNextImage));
        activity.findViewById(R.id.buttonNextImage).performClick();
        idle(600);
        assertTrue(ImageSelectorActivityTest.events().contains("GameOptionsEvent, Medium, Next Image, Image: 4"));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonNextImage));
        assertEquals(View.INVISIBLE, visibility(R.id.textViewNext));

        // The zoomed help closes on a tap on itself or on back. Back here only closes the zoom and
        // leaves the pause panel hidden.
        activity.findViewById(R.id.imageViewHelp).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.imageViewHelpZoomed));
        activity.findViewById(R.id.imageViewHelpZoomed).performClick();
        assertEquals(View.GONE, visibility(R.id.imageViewHelpZoomed));
        activity.findViewById(R.id.imageViewHelp).performClick();
        back();
        assertEquals(View.GONE, visibility(R.id.imageViewHelpZoomed));
        assertEquals(View.INVISIBLE, visibility(R.id.relativeLayoutPausePanel));

        // Home finishes the activity and logs Exit for the image now shown, which is 4 and not 3.
        activity.findViewById(R.id.buttonHome).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ImageSelectorActivityTest.events().contains("GamePlayEvent, Medium, Exit, Image: 4"));
    }
}
