/*
 * Two static helpers that each wrap the given object in a new raw WeakReference, behaving
 * identically.
 */
package com.garlano.android;

import java.lang.ref.WeakReference;

public abstract class WeakRefs {

    public static final WeakReference wrapWeak(Object obj) {
        return new WeakReference(obj);
    }

    public static final WeakReference newWeakReference(Object obj) {
        return new WeakReference(obj);
    }
}
