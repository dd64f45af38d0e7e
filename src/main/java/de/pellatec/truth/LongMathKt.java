package de.pellatec.truth;

public abstract class LongMathKt {

  // Uses the current time as the end point when bit 0 of the mask is set.
  public static long elapsedSince$default(long since, long now, int defaultsMask, Object marker) {
    if ((defaultsMask & 1) != 0) {
      now = System.currentTimeMillis();
    }

    return timeDifference(since, now);
  }

  /**
   * This is plain subtraction, so the result is negative when start is after end.
   */
  public static final long timeDifference(long start, long end) {
    return end - start;
  }
}
