/*
 * Exposes the alarm default as the int constant StringRes.alarmDefaultValue, with
 * getDefaultAlarmValue simply delegating to the resolver.
 */
package com.tordato.countryradios.preference.alarm;

import com.tordato.countryradios.StringRes;

public abstract class AlarmDefaults {
  public static final int getDefaultAlarmValue() {
    return AlarmDefaults.resolveDefaultAlarmValue();
  }

  public static final int resolveDefaultAlarmValue() {
    return StringRes.alarmDefaultValue;
  }
}
