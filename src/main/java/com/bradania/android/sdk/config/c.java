/*
 * Holds one static method, a(), which always returns true.
 */
package com.bradania.android.sdk.config;

public abstract class c {
  public static final boolean a() {
    return true;
  }
}
