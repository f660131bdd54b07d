package com.fenlatra.games.puzzle.trains.view.layout;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a padding and gives it to the content of the activity it was made for.
 */
public class PaddedLayout extends FrameLayout {
    public PaddedLayout(Context context) {
        super(context);
    }

    /**
     * Copies this view's own padding onto the activity's content root. The context must be an
     * Activity.
     */
    public void apply() {
        ((Activity) getContext()).findViewById(android.R.id.content)
                .setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
