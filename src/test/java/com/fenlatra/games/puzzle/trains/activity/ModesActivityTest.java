/*
 * Tests the menu. Difficulty buttons start the grid with their mode name, four slots advertise
 * other apps with the same package prefix, the plus button searches the publisher, and Share sends
 * the store link. Installed packages and which links resolve are faked through the package manager
 * shadow, and the tests check which link form the menu opens in each case.
 */
package com.fenlatra.games.puzzle.trains.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.fenlatra.games.puzzle.trains.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {
    /**
     * The package prefix shared by the other apps these tests install or link.
     */
    private static final String PUBLISHER = "com.fenlatra.games.puzzle.";
    /**
     * The four slots for other apps, in screen order, used both to click them and to check their
     * visibility.
     */
    private static final int[] SLOTS = {R.id.imageViewApp1Image, R.id.imageViewApp2Image,
            R.id.imageViewApp3Image, R.id.imageViewApp4Image};

    private ModesActivity open() {
        return Robolectric.buildActivity(ModesActivity.class).setup().get();
    }

    private void install(String packageName) {
        // A bare PackageInfo is enough for the package manager to report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Makes startActivity throw unless something handles the intent, and lets this link be handled. */
    private void onlyHandle(String uri) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only a VIEW intent with exactly this Uri resolves, to a made-up browser activity. Each
        // call adds one more resolvable link while the check stays on.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), browser);
    }

    private Uri clicked(ModesActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The data of the started intent is the link that the click opened.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void difficultyButtonsOpenTheGridInTheirMode() {
        ModesActivity activity = open();
        activity.findViewById(R.id.btnMedium).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Medium", intent.getStringExtra("mode"));

        // The mode extra is the difficulty's name as written, for example XXXHard.
        activity.findViewById(R.id.btnXXXHard).performClick();
        assertEquals("XXXHard", shadowOf(activity).getNextStartedActivity().getStringExtra("mode"));
    }

    @Test
    public void atMostFourOtherAppsShowAndLeadToTheirListing() {
        ModesActivity activity = open();
        Set<String> shown = new HashSet<>();
        // With nothing installed and no link check, every slot shows an icon and opens a market:
        // link. The four ids differ, and none is this app's own package.
        for (int slot : SLOTS) {
            assertEquals(View.VISIBLE, activity.findViewById(slot).getVisibility());
            assertNotNull(((ImageView) activity.findViewById(slot)).getDrawable());
            Uri uri = clicked(activity, slot);
            assertEquals("market", uri.getScheme());
            shown.add(uri.getQueryParameter("id"));
        }
        assertEquals(4, shown.size());
        assertFalse(shown.contains(activity.getPackageName()));
    }

    @Test
    public void installedAppsAreLeftOutAndEmptySlotsHidden() {
        // Two apps are installed and only the web links for three others resolve. market: links
        // now resolve to nothing, so the slots open the https links; the three ids shown are
        // exactly the linked ones, and the fourth slot is GONE.
        install(PUBLISHER + "planes");
        install(PUBLISHER + "cars");
        onlyHandle("https://play.google.com/store/apps/details?id=" + PUBLISHER + "ships");
        onlyHandle("https://play.google.com/store/apps/details?id=" + PUBLISHER + "animals");
        onlyHandle("https://play.google.com/store/apps/details?id=" + PUBLISHER + "castles");
        ModesActivity activity = open();

        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            Uri uri = clicked(activity, SLOTS[i]);
            assertEquals("https", uri.getScheme());
            shown.add(uri.getQueryParameter("id"));
        }
        assertEquals(new HashSet<>(Arrays.asList(PUBLISHER + "ships", PUBLISHER + "animals", PUBLISHER + "castles")), shown);
        assertEquals(View.GONE, activity.findViewById(SLOTS[3]).getVisibility());
    }

    @Test
    public void moreAppsSearchesThePublisher() {
        ModesActivity activity = open();
        // With no link check, the market: search opens. Once checking is on and only the developer
        // web page resolves, the plus button opens that page instead.
        assertEquals("market://search?q=pub:Fenlatra", clicked(activity, R.id.imageViewPlusImage).toString());

        onlyHandle("http://play.google.com/store/apps/developer?id=Fenlatra");
        assertEquals("http://play.google.com/store/apps/developer?id=Fenlatra",
                clicked(activity, R.id.imageViewPlusImage).toString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        ModesActivity activity = open();
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the store link for this package, followed by two newlines.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
