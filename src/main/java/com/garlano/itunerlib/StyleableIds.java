package com.garlano.itunerlib;

/**
 * Styleable attribute arrays and their indices for the views of com.garlano.ituner.ui.view.
 */
public abstract class StyleableIds {
    public static int[] roundedCorners = R.styleable.RoundedCorners;
    public static int roundedCornersRadius = R.styleable.RoundedCorners_ituner_cornerRadius;
    public static int roundedCornersTopStartRadius = R.styleable.RoundedCorners_ituner_topStartRadius;
    public static int roundedCornersTopEndRadius = R.styleable.RoundedCorners_ituner_topEndRadius;
    public static int roundedCornersBottomStartRadius = R.styleable.RoundedCorners_ituner_bottomStartRadius;
    public static int roundedCornersBottomEndRadius = R.styleable.RoundedCorners_ituner_bottomEndRadius;
    public static int[] squareView = R.styleable.SquareView;
    public static int squareViewDimensionToUse = R.styleable.SquareView_ituner_dimensionToUse;
    public static int squareViewRatio = R.styleable.SquareView_ituner_squareRatio;
}
