/*
 * Abstract image view that clips its own drawing to a rounded rectangle, with one radius for all
 * four corners. The radius is read once from the roundedCorners attributes at construction. onDraw
 * builds a rounded path over the whole canvas, clips to it, lets the normal image drawing run
 * inside the clip, and then restores the canvas.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garlano.itunerlib.StyleableIds;

public abstract class RoundedCornersImageView extends AppCompatImageView {

    /**
     * Radius in pixels, used for both the x and the y curve of each corner; 0 gives square
     * corners.
     */
    public float cornerRadius;

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorners(context, attrs);
    }

    private void initCorners(Context context, AttributeSet attrs) {
        // Renders this view in software so that the path clip in onDraw applies to its drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.roundedCorners);
            // Converted to whole pixels; a missing attribute gives 0.
            cornerRadius = typedArray.getDimensionPixelSize(StyleableIds.roundedCornersRadius, 0);
            typedArray.recycle();
        } else {
            cornerRadius = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The saved count lets restoreToCount undo the clip, so it does not carry over into
        // drawing that follows this view.
        final int count = canvas.save();
        final Path path = new Path();

        // Example: a 100x60 canvas with radius 12 gives corners that curve 12 px along each edge.
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);

        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);
        super.onDraw(canvas);

        canvas.restoreToCount(count);
    }
}
