/*
 * Supplies two int constants from StringRes for the sleep timer: the short default resolves to
 * prefKeySleepTimerDuration and the long one to prefKeySleepTimerStart. Each public getter
 * delegates to its matching resolver.
 */
package com.tordato.countryradios.preference.sleeptimer;

import com.tordato.countryradios.StringRes;

public abstract class SleepTimerDefaults {
  public static final int getDefaultSleepTimerValue() {
    return SleepTimerDefaults.resolveDefaultShortSleepTimerValue();
  }

  public static final int getDefaultLongSleepTimerValue() {
    return SleepTimerDefaults.resolveDefaultLongSleepTimerValue();
  }

  public static final int resolveDefaultShortSleepTimerValue() {
    return StringRes.prefKeySleepTimerDuration;
  }

  public static final int resolveDefaultLongSleepTimerValue() {
    return StringRes.prefKeySleepTimerStart;
  }
}
