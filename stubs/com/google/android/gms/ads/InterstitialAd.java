/* Stand-in for the ads SDK, which no registry here serves: a load is filled at once, and showing uses the ad up. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fills at once and calls back synchronously, unlike the SDK's asynchronous network load.
     */
    public void loadAd(AdRequest request) {
        this.loaded = true;
        this.adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        if (this.loaded) {
            this.loaded = false;
            this.adListener.onAdOpened();
        }
    }
}
