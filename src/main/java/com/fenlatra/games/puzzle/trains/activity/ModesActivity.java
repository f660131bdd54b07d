/*
 * Main menu: each difficulty button launches ImageSelectorActivity with the chosen mode, and a row
 * of up to four icons links to other apps named in the app_packages resource. onCreate drops this
 * app and already installed packages from that list, picks up to four of the rest in random order,
 * then wires click handlers and icons by slot index. Both slot helpers treat an index past the
 * reduced array as an empty slot. Store links try a market: URI first and fall back to a web
 * address when no activity handles it.
 */
package com.fenlatra.games.puzzle.trains.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlatra.games.puzzle.trains.R;
import com.fenlatra.games.puzzle.trains.utils.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class ModesActivity extends Activity {
    /**
     * Keeps its previous value when play gets a view id that matches no button.
     */
    private Difficulty mode = Difficulty.Easy;
    private int modeIndex = 0;
    /**
     * Holds the whole resource array only during onCreate; after it, just the chosen packages,
     * which both slot helpers index into.
     */
    private String[] otherAppPackages;
    private ImageView app1Image;
    private ImageView app2Image;
    private ImageView app3Image;
    private ImageView app4Image;

    /**
     * Passed between activities as its constant name via toString and parsed back with valueOf, so
     * renaming a constant changes the extra value.
     */
    public enum Difficulty {
        Easy,
        Medium,
        Hard,
        XHard,
        XXHard,
        XXXHard
    }

    /**
     * A slot past the end of the array gets no listener, and loadOtherAppIcon hides that same
     * view.
     */
    private void setAppListingOnClick(View view, final int index) {
        if (index < this.otherAppPackages.length) {
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view)
                {
                    String appPackageName = ModesActivity.this.otherAppPackages[index];

                    // Opening the store app can throw ActivityNotFoundException when nothing
                    // handles market: URIs; the web link is then opened instead.
                    try {
                        ModesActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        ModesActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
        }
    }

    public void play(View view)
    {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.btnEasy:
                this.mode = Difficulty.Easy;
                break;
            case R.id.btnMedium:
                this.mode = Difficulty.Medium;
                break;
            case R.id.btnHard:
                this.mode = Difficulty.Hard;
                break;
            case R.id.btnXHard:
                this.mode = Difficulty.XHard;
                break;
            case R.id.btnXXHard:
                this.mode = Difficulty.XXHard;
                break;
            case R.id.btnXXXHard:
                this.mode = Difficulty.XXXHard;
                break;
        }

        Intent intent = new Intent(this, ImageSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode", this.mode.toString());
        // ImageSelectorActivity reads only the mode extra from this bundle.
        bundle.putInt("imageNum", 0);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    public void openPlayStoreForOtherApps(View view)
    {
        String publisherName = this.getResources().getString(R.string.publisher_name);

        try {
            // Searches the store for the publisher name from resources, with the same web fallback
            // as the slot links.
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherName)));
        } catch (ActivityNotFoundException e) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + publisherName)));
        }
    }

    private void loadOtherAppIcon(ImageView imageView, int index)
    {
        if (index < this.otherAppPackages.length) {
            // Each icon is an asset named after its package, such as OtherApps/ followed by the
            // package name and .png.
            String assetPath = "OtherApps/" + this.otherAppPackages[index] + ".png";
            Bitmap icon = AppUtils.loadAssetBitmap(this, assetPath);
            imageView.setImageBitmap(icon);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an empty slot takes no space in the row.
            imageView.setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modes);

        this.otherAppPackages = this.getResources().getStringArray(R.array.app_packages);
        ArrayList<String> tempOtherAppsCache = new ArrayList<>();

        String currentPackage = this.getApplicationContext().getPackageName();

        // keep only other apps that are not installed yet
        for (int i = 0; i < this.otherAppPackages.length; i++) {
            // Drops this app itself and every package that is installed.
            if ((!this.otherAppPackages[i].equals(currentPackage)) && (!AppUtils.isPackageInstalled(this, this.otherAppPackages[i]))) {
                tempOtherAppsCache.add(this.otherAppPackages[i]);
            }
        }

        // pick up to four of them in random order
        int count = Math.min(4, tempOtherAppsCache.size());
        // Six candidates give four slots, two give two, none gives an empty array and hides all
        // four views.
        this.otherAppPackages = new String[count];

        // Each pick is removed from the candidates, so no package fills two slots.
        for (int i = 0; (i < count) && (!tempOtherAppsCache.isEmpty()); i++) {
            int randomIndex = new Random().nextInt(tempOtherAppsCache.size());
            this.otherAppPackages[i] = tempOtherAppsCache.get(randomIndex);
            tempOtherAppsCache.remove(randomIndex);
        }

        this.app1Image = (ImageView) this.findViewById(R.id.imageViewApp1Image);
        this.app2Image = (ImageView) this.findViewById(R.id.imageViewApp2Image);
        this.app3Image = (ImageView) this.findViewById(R.id.imageViewApp3Image);
        this.app4Image = (ImageView) this.findViewById(R.id.imageViewApp4Image);
        this.findViewById(R.id.imageViewPlusImage);

        // Slot indexes 0 to 3 match the order of the random picks above.
        this.setAppListingOnClick(this.app1Image, 0);
        this.setAppListingOnClick(this.app2Image, 1);
        this.setAppListingOnClick(this.app3Image, 2);
        this.setAppListingOnClick(this.app4Image, 3);

        this.loadOtherAppIcon(this.app1Image, 0);
        this.loadOtherAppIcon(this.app2Image, 1);
        this.loadOtherAppIcon(this.app3Image, 2);
        this.loadOtherAppIcon(this.app4Image, 3);
    }

    public void shareApp(View view)
    {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName() + "\n\n");
            // Any exception here is swallowed, so a failed share leaves the menu as it was without
            // a message.
            this.startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {
        }
    }
}
