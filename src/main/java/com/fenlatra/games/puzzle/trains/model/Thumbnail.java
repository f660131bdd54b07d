package com.fenlatra.games.puzzle.trains.model;

import android.graphics.Bitmap;

import com.fenlatra.games.puzzle.trains.activity.ModesActivity;

/**
 * One cell of the image grid: the thumbnail of image index on a difficulty.
 */
public class Thumbnail {
    public Bitmap bitmap;
    public ModesActivity.Difficulty difficulty;
    /**
     * The image number of the asset file and of the solved key. Grid position 0 holds image 1.
     */
    public int index;
}
