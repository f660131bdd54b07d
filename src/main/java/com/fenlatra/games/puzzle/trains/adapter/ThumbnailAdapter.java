/*
 * Supplies the cells of a GridView from the list it was given, so counts, items and positions all
 * map straight onto that list and each item id is its position. Each cell is a FrameLayout holding
 * the thumbnail bitmap, plus a check-mark drawable when a saved flag marks that image as solved on
 * that thumbnail's difficulty.
 */
package com.fenlatra.games.puzzle.trains.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlatra.games.puzzle.trains.model.Thumbnail;

import java.util.ArrayList;

/**
 * Grid cells showing each thumbnail, with a check mark on the images solved on its difficulty.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Thumbnail> thumbnails;

    public ThumbnailAdapter(Context context, ArrayList<Thumbnail> thumbnails) {
        this.context = context;
        this.thumbnails = thumbnails;
    }

    public int getCount() {
        return this.thumbnails.size();
    }

    public Object getItem(int position) {
        return this.thumbnails.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Thumbnail thumbnail = this.thumbnails.get(position);
        FrameLayout cell = new FrameLayout(this.context);
        ImageView image = new ImageView(this.context);
        image.setImageBitmap(thumbnail.bitmap);
        cell.addView(image);

        // ImagePuzzle.checkWin sets this flag when the image is solved on that difficulty.
        boolean solved = this.context.getApplicationContext().getSharedPreferences((String) null, 0)
                .getBoolean("Imgv2" + thumbnail.index + "mode" + thumbnail.difficulty.toString(), false);
        // The key joins the index and the difficulty, so index 2 on Medium reads Imgv22modeMedium,
        // the key the grid tests set. A missing key reads false, so an image never solved gets no
        // mark.
        if (solved) {
            ImageView mark = new ImageView(this.context);
            mark.setImageResource(android.R.drawable.checkbox_on_background);
            // The mark is added after the image, so it draws on top of it. WRAP_CONTENT keeps the
            // mark at its own size in the bottom end corner instead of filling the cell.
            cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        return cell;
    }
}
