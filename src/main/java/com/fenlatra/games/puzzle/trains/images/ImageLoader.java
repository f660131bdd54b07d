package com.fenlatra.games.puzzle.trains.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenlatra.games.puzzle.trains.utils.AppUtils;

/**
 * Reads the numbered images from an assets folder (thumbs/ or images/).
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * Made on the first call and shared after that.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Thumbnails load the same way as full images; only the folder differs.
     */
    public Bitmap loadThumbnail(Context context, int index, String folder, boolean encrypted) {
        return loadBitmap(context, index, folder, encrypted);
    }

    /**
     * Returns image index of that folder, or null when it is missing. Only plain images are
     * shipped, so there is no decoder for encrypted ones.
     */
    public Bitmap loadBitmap(Context context, int index, String folder, boolean encrypted) {
        // Image 3 in "thumbs" reads the asset "thumbs/3.png".
        return AppUtils.loadAssetBitmap(context, folder + "/" + index + ".png");
    }
}
