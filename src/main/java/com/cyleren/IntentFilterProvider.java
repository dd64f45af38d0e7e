/*
 * Interface for objects that supply an Android IntentFilter on request.
 */
package com.cyleren;

import android.content.IntentFilter;

public interface IntentFilterProvider {
    IntentFilter getIntentFilter();
}
