/*
 * RelativeLayout that clips its children to a rounded rectangle whose four corners may differ. At
 * construction it reads either one shared radius or four per-corner radii from the roundedCorners
 * attributes. It then orders them into the eight-value radii array that Path expects, and swaps
 * the sides when the useRtlLayout boolean resource is true. dispatchDraw clips to that path before
 * the children draw and restores the canvas afterwards, so only child drawing is clipped.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlano.itunerlib.BoolResources;
import com.garlano.itunerlib.StyleableIds;

public class RoundedCornersRelative extends RelativeLayout {

    /**
     * Eight values as x,y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * in which Path.addRoundRect reads them.
     */
    public float[] cornerRadii;

    public RoundedCornersRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorners(context, attrs);
    }

    private void initCorners(Context context, AttributeSet attrs) {
        setLayerType(RelativeLayout.LAYER_TYPE_SOFTWARE, null);

        float upperCornerRadius;
        float lowerCornerRadius;
        float styleOne;
        float styleFour;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.roundedCorners);

            int cornerRadius = typedArray.getDimensionPixelSize(StyleableIds.roundedCornersRadius, 0);

            // A positive shared radius wins, and the per-corner attributes are then not read at
            // all. Example: radius 16 with a top-start radius of 4 still gives 16 on every corner.
            if (cornerRadius > 0) {
                upperCornerRadius = cornerRadius;
                lowerCornerRadius = cornerRadius;
                styleOne = cornerRadius;
                styleFour = cornerRadius;
            } else {
                // The locals map as follows: upperCornerRadius is top-start, lowerCornerRadius is
                // top-end, styleOne is bottom-end and styleFour is bottom-start. Each missing
                // attribute gives 0.
                upperCornerRadius = typedArray.getDimensionPixelSize(StyleableIds.roundedCornersTopStartRadius, 0);
                lowerCornerRadius = typedArray.getDimensionPixelSize(StyleableIds.roundedCornersTopEndRadius, 0);
                styleOne = typedArray.getDimensionPixelSize(StyleableIds.roundedCornersBottomEndRadius, 0);
                styleFour = typedArray.getDimensionPixelSize(StyleableIds.roundedCornersBottomStartRadius, 0);
            }

            typedArray.recycle();
        } else {
            upperCornerRadius = 0;
            lowerCornerRadius = 0;
            styleOne = 0;
            styleFour = 0;
        }

        // In right-to-left layouts the start side is the right edge. So top-end goes top-left,
        // top-start goes top-right, bottom-start goes bottom-right and bottom-end goes
        // bottom-left. Otherwise start maps to left. Example: a top-start radius of 8 with all
        // others 0 rounds the top-left corner in LTR and the top-right corner in RTL.
        if (getResources().getBoolean(BoolResources.useRtlLayout)) {
            cornerRadii = new float[]{
                lowerCornerRadius, lowerCornerRadius, upperCornerRadius,
                upperCornerRadius, styleFour, styleFour, styleOne, styleOne
            };
        } else {
            cornerRadii = new float[]{
                upperCornerRadius, upperCornerRadius, lowerCornerRadius,
                lowerCornerRadius, styleOne, styleOne, styleFour, styleFour
            };
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        final int count = canvas.save();
        final Path path = new Path();

        // The path is rebuilt from the current canvas size on every draw, so a resize needs no
        // extra handling.
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadii, Path.Direction.CW);

        canvas.clipPath(path, Region.Op.INTERSECT);
        super.dispatchDraw(canvas);

        // Drops the clip, so drawing after the children is no longer limited to the rounded shape.
        canvas.restoreToCount(count);
    }
}
