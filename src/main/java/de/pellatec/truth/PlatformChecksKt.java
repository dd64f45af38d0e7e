/*
 * Reports readiness only as whether BuildVersionChecks says the platform is supported.
 */
package de.pellatec.truth;

public abstract class PlatformChecksKt {

  public static final boolean isReady() {
    return BuildVersionChecks.isPlatformSupported();
  }
}
