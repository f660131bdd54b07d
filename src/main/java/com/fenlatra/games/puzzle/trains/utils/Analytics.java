package com.fenlatra.games.puzzle.trains.utils;

import android.content.Context;
import android.util.Log;

/**
 * Game and ad events. No analytics service can be had here, so each event goes to the Android log
 * under the tag "Analytics".
 */
public class Analytics {
    private static Analytics instance;

    /**
     * The context is not used; every caller shares one instance.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void sendEvent(String category, String action, String label, String value) {
        // Tests read these lines back, so the "category, action, label, value" form must stay. A
        // null part prints as "null".
        Log.i("Analytics", category + ", " + action + ", " + label + ", " + value);
    }
}
