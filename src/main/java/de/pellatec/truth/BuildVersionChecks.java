/*
 * Gathers static gates: three compare the running SDK level against fixed API thresholds, and four
 * feature checks return true unconditionally.
 */
package de.pellatec.truth;

import android.os.Build;

public abstract class BuildVersionChecks {
    public static final boolean isAndroidROrLater() {
        // The threshold is inclusive, so a device at API 30 gets true and one at API 29 gets
        // false.
        return Build.VERSION.SDK_INT >= 30;
    }

    public static final boolean isAndroidSOrLater() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static final boolean isAndroidTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static final boolean isFeatureFourEnabled() {
        return true;
    }

    public static final boolean isFeatureOneEnabled() {
        return true;
    }

    public static final boolean isFeatureThreeEnabled() {
        return true;
    }

    public static final boolean isFeatureTwoEnabled() {
        return true;
    }
}
