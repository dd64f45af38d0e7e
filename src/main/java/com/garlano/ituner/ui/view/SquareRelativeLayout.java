/*
 * Rounded-corner RelativeLayout whose size on one axis is derived from the other through ratio.
 * dimensionToUse and ratio come from the squareView attributes after the parent has set up its
 * corners. onMeasure keeps the incoming spec for the driving axis. It forces the other axis to an
 * exact size computed from the driving size, that axis's margins and ratio.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlano.itunerlib.StyleableIds;

public class SquareRelativeLayout extends RoundedCornersRelative {

    public int dimensionToUse = 0;
    /**
     * Size of the derived axis relative to the driving axis: 1 keeps them equal, and 0.5 makes the
     * derived side about half as long.
     */
    public float ratio = 1;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorners(context, attrs);
    }

    public final void initCorners(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.squareView);
        dimensionToUse = typedArray.getInt(StyleableIds.squareViewDimensionToUse, 0);
        ratio = typedArray.getFloat(StyleableIds.squareViewRatio, 1);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout params must be MarginLayoutParams; the margins on the driving axis feed into
        // the size below.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();

        if (dimensionToUse == 1) {
            // Height drives width: width = (height - max(0, 1/ratio - 1) * (top + bottom margins))
            // * ratio, truncated to int. Example: height 200, margins 10 and 10, ratio 0.5 gives
            // (200 - 1*20) * 0.5 = 90. With ratio 2 the margin term is 0, so the width is 400.
            int hSize = MeasureSpec.getSize(heightMeasureSpec);
            //noinspection SuspiciousNameCombination
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    (int) ((hSize - Math.max(0, (1 / ratio - 1)) * (params.topMargin + params.bottomMargin)) * ratio),
                    MeasureSpec.EXACTLY
                ),
                heightMeasureSpec
            );
        } else {
            // Width drives height by the same formula, using the left and right margins. With
            // ratio 1 the margin term is 0, so the height equals the width.
            int wSize = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    (int) ((wSize - Math.max(0, (1 / ratio - 1)) * (params.leftMargin + params.rightMargin)) * ratio),
                    MeasureSpec.EXACTLY
                )
            );
        }
    }

    /**
     * Neither setter requests a new layout; the values are used at the next measure pass.
     */
    public void setDimensionToUse(int dimensionToUse) {
        this.dimensionToUse = dimensionToUse;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
