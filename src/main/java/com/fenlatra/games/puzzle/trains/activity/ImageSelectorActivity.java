/*
 * Shows a grid of puzzle thumbnails for the difficulty passed in the launching intent, and starts
 * the puzzle for the tapped image. onCreate reads the "mode" extra, builds one Thumbnail per image
 * from 1 to the images_count resource, and hands the list to a ThumbnailAdapter on the grid. A tap
 * may ask the shared interstitial to load, then starts ImagePuzzle with request code 1; when that
 * activity returns, onActivityResult shows the interstitial if it has finished loading. Ad
 * lifecycle events and game starts go to Analytics tagged with the mode, and onDestroy recycles
 * the thumbnail bitmaps.
 */
package com.fenlatra.games.puzzle.trains.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlatra.games.puzzle.trains.R;
import com.fenlatra.games.puzzle.trains.adapter.ThumbnailAdapter;
import com.fenlatra.games.puzzle.trains.images.ImageLoader;
import com.fenlatra.games.puzzle.trains.model.Thumbnail;
import com.fenlatra.games.puzzle.trains.utils.AdManager;
import com.fenlatra.games.puzzle.trains.utils.Analytics;
import com.fenlatra.games.puzzle.trains.view.layout.PaddedLayout;

import java.util.ArrayList;

public class ImageSelectorActivity extends FragmentActivity {
    /**
     * Filled in onCreate in image order, so list position p holds image p + 1; set to null in
     * onDestroy once its bitmaps are recycled.
     */
    private ArrayList<Thumbnail> thumbnails = new ArrayList<>();
    /**
     * Easy only until onCreate replaces it from the intent; the ad callbacks and the click handler
     * all read it from here.
     */
    private ModesActivity.Difficulty mode = ModesActivity.Difficulty.Easy;
    /**
     * Static, so it is shared by every instance and overwritten from the resource on each
     * onCreate.
     */
    private static int imageCount = 0;
    private GridView gridView;
    private AdListener adListener;

    /**
     * Built in the constructor so the listener already exists when onCreate attaches it to the
     * shared interstitial.
     */
    public ImageSelectorActivity() {
        // The anonymous listener reads mode at each callback, so its events report the mode current
        // then, not the one set at construction.
        this.adListener = new AdListener() {
            public final void onAdClosed()
            {
                Analytics.getInstance(ImageSelectorActivity.this).sendEvent("AdEvent", "Interstitial Ad", "Closed", ImageSelectorActivity.this.mode.toString());
            }

            public final void onAdFailedToLoad(int errorCode)
            {
                // Other error codes leave the label empty, and the event is still sent.
                String targetStr = "";
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        targetStr = "ERROR_CODE_INTERNAL_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        targetStr = "ERROR_CODE_INVALID_REQUEST";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        targetStr = "ERROR_CODE_NETWORK_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        targetStr = "ERROR_CODE_NO_FILL";
                        break;
                }
                // Failed loads are reported under the action "Failed" with the error label.
                Analytics.getInstance(ImageSelectorActivity.this).sendEvent("AdEvent", "Interstitial Ad", "Failed", targetStr);
            }

            public final void onAdLeftApplication()
            {
                Analytics.getInstance(ImageSelectorActivity.this).sendEvent("AdEvent", "Interstitial Ad", "Clicked", ImageSelectorActivity.this.mode.toString());
            }

            public final void onAdLoaded()
            {
                Analytics.getInstance(ImageSelectorActivity.this).sendEvent("AdEvent", "Interstitial Ad", "Loaded", ImageSelectorActivity.this.mode.toString());
            }

            public final void onAdOpened()
            {
                Analytics.getInstance(ImageSelectorActivity.this).sendEvent("AdEvent", "Interstitial Ad", "Opened", ImageSelectorActivity.this.mode.toString());
            }
        };
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches the startActivityForResult call in the click handler; the result code and
        // data are ignored, so the ad is offered however the puzzle ended, and only if a load has
        // already completed.
        if (requestCode == 1) {
            if (AdManager.getInstance().interstitialAd.isLoaded()) {
                AdManager.getInstance().interstitialAd.show();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);

        // The interstitial lives in the AdManager singleton and is built only once, on the
        // application context; each instance of this activity points it at its own listener.
        if (AdManager.getInstance().interstitialAd == null) {
            AdManager.getInstance().interstitialAd = new InterstitialAd(getApplicationContext());
            AdManager.getInstance().interstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_id));
        }
        AdManager.getInstance().interstitialAd.setAdListener(this.adListener);

        PaddedLayout layout = new PaddedLayout(this);
        layout.setPadding(3, 3, 3, 3);
        layout.apply();

        imageCount = this.getResources().getInteger(R.integer.images_count);
        Intent intent = this.getIntent();

        // The extra holds a Difficulty name as written by ModesActivity.play, so valueOf maps it
        // back; a name that matches no constant makes valueOf throw IllegalArgumentException.
        this.mode = ModesActivity.Difficulty.valueOf(intent.getExtras().get("mode").toString());
        this.gridView = (GridView) this.findViewById(R.id.gridViewImages);

        // Runs 1 to imageCount inclusive; with images_count 20 the thumbnails carry indexes 1 to
        // 20 at grid positions 0 to 19.
        for (int imageIndex = 1; imageIndex <= imageCount; imageIndex++) {
            Thumbnail thumbnail = new Thumbnail();

            thumbnail.bitmap = ImageLoader.getInstance().loadThumbnail(this, imageIndex, "thumbs", this.getResources().getBoolean(R.bool.encrypted));
            // Every thumbnail carries the same mode, the one this screen was opened with.
            thumbnail.difficulty = this.mode;
            thumbnail.index = imageIndex;

            this.thumbnails.add(thumbnail);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(this, this.thumbnails);
        this.gridView.setAdapter(thumbnailAdapter);

        // one column for every 300 pixels of screen width
        int col = displayMetrics.widthPixels / 300;

        // Integer division drops the remainder: 720 pixels gives 2 columns, 1080 gives 3.
        this.gridView.setNumColumns(col);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The request time is stored before loading, so the next canRequestInterstitial
                // check sees it; the puzzle starts below whether or not this branch runs.
                if (AdManager.getInstance().canRequestInterstitial()) {
                    Log.d("Puzzle", "InterstitialAdRequested: Now");
                    AdManager.getInstance().setLastInterstitialRequestTime(System.currentTimeMillis());

                    Bundle extras = new Bundle();
                    extras.putBoolean("is_designed_for_families", false);

                    AdRequest request = new AdRequest.Builder()
                            .addTestDevice(ImageSelectorActivity.this.getResources().getString(R.string.test_device))
                            .tagForChildDirectedTreatment(false)
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .setGender(0)
                            .build();

                    // A load is only started when no ad is ready, so an ad loaded earlier is kept
                    // for onActivityResult to show.
                    if (!AdManager.getInstance().interstitialAd.isLoaded()) {
                        AdManager.getInstance().interstitialAd.loadAd(request);
                    }
                }

                Intent intent = new Intent(ImageSelectorActivity.this, ImagePuzzle.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", ImageSelectorActivity.this.mode.toString());
                // Grid positions start at 0 and image numbers at 1, so tapping position 4 opens
                // image 5.
                bundle.putInt("imageNum", position + 1);
                intent.putExtras(bundle);

                ImageSelectorActivity.this.startActivityForResult(intent, 1);

                Analytics.getInstance(ImageSelectorActivity.this).sendEvent("GamePlayEvent", ImageSelectorActivity.this.mode.toString(), "Start", "Image: " + String.valueOf(position + 1));
            }
        });
    }

    protected void onDestroy()
    {
        // Entries with no bitmap are skipped; the list must not be used after this because its
        // bitmaps are recycled and it is then nulled.
        for (Thumbnail thumbnail : this.thumbnails) {
            if (thumbnail.bitmap != null) {
                thumbnail.bitmap.recycle();
            }
        }

        this.thumbnails = null;
        this.gridView = null;

        super.onDestroy();
    }

    public void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        // A new adapter over the same list is set on every resume, including the first one right
        // after onCreate, so the grid is rebuilt each time the screen returns.
        ThumbnailAdapter adapter = new ThumbnailAdapter(this, this.thumbnails);
        this.gridView.setAdapter(adapter);
        super.onResume();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }
}
