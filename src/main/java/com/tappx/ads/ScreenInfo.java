/*
 * Computes the screen aspect ratio and the area in density-independent units once, at
 * construction, from the default display.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ScreenInfo {
    private int screenArea;
    private double aspectRatio;

    public ScreenInfo(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rawWidth = display.getWidth();
        int rawHeight = display.getHeight();
        float density = ctx.getResources().getDisplayMetrics().density;
        // A non-positive density falls back to 1, so it can safely be divided by.
        if (density <= 0.0f) {
            density = 1.0f;
        }
        // The longer side is always taken as width, whatever the orientation; a 1920x1080 display
        // at density 3 gives a ratio of about 1.778 and an area of 640*360 = 230400.
        int width = Math.max(rawWidth, rawHeight);
        int height = Math.min(rawWidth, rawHeight);
        aspectRatio = (double) width / (double) height;
        screenArea = (int) (width / density * (height / density));
    }

    public int getScreenArea() { return screenArea; }
    public double getAspectRatio() { return aspectRatio; }
}
