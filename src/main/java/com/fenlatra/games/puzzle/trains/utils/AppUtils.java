package com.fenlatra.games.puzzle.trains.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's asset and package helpers.
 */
public class AppUtils {
    /** Returns the bitmap decoded from the asset at that path, or null when it cannot be read. */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream stream = context.getAssets().open(assetPath)) {
            // decodeStream itself returns null for data that is not an image, so null covers both
            // cases.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** Tells whether a package of that name is installed. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
