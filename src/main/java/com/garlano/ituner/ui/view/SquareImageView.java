/*
 * Image view that forces itself square by passing one of its two incoming measure specs for both
 * axes, while keeping the parent's rounded-corner clipping. dimensionToUse comes from the
 * squareView attributes after the parent has read the corner radius. A value of 1 follows the
 * height; anything else, including the default 0, follows the width.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlano.itunerlib.StyleableIds;

public class SquareImageView extends RoundedCornersImageView {

    public int dimensionToUse = 0;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls this class's own initCorners. The parent's method of that name is private, so it
        // is not overridden and has already run inside super.
        initCorners(context, attrs);
    }

    public final void initCorners(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.squareView);
        dimensionToUse = typedArray.getInt(StyleableIds.squareViewDimensionToUse, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dimensionToUse == 1) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * The new value takes effect at the next measure pass; this setter does not request one.
     */
    public void setDimensionToUse(int dimensionToUse) {
        this.dimensionToUse = dimensionToUse;
    }

}
