/*
 * Keeps one process-wide instance holding the interstitial ad object and the times of the last
 * interstitial and banner requests. Callers ask canRequest… before requesting and must record each
 * request through the matching setter, because the checks compare the clock with those times and
 * never update them.
 */
package com.fenlatra.games.puzzle.trains.utils;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the shared interstitial ad and spaces out ad requests: a request is allowed when none was
 * made within its interval.
 */
public class AdManager {
    private static final long INTERSTITIAL_INTERVAL = 60000L;
    private static final long BANNER_INTERVAL = 30000L;
    private static AdManager instance;

    public InterstitialAd interstitialAd;
    private long lastInterstitialRequestTime;
    private long lastBannerRequestTime;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean canRequestInterstitial() {
        // While the time is still 0, the first check passes at once. After a request recorded at
        // t, a call at t + 59999 ms is refused and one at t + 60000 ms is allowed.
        return System.currentTimeMillis() - this.lastInterstitialRequestTime >= INTERSTITIAL_INTERVAL;
    }

    public void setLastInterstitialRequestTime(long time) {
        this.lastInterstitialRequestTime = time;
    }

    public boolean canRequestBanner() {
        return System.currentTimeMillis() - this.lastBannerRequestTime >= BANNER_INTERVAL;
    }

    public void setLastBannerRequestTime(long time) {
        this.lastBannerRequestTime = time;
    }
}
