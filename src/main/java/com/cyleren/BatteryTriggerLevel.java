/*
 * Maps each of the two battery levels, OK and LOW, to its trigger type, BATTERY_OK or BATTERY_LOW,
 * which getTriggerType returns.
 */
package com.cyleren;

public enum BatteryTriggerLevel {
    OK(TriggerType.BATTERY_OK),
    LOW(TriggerType.BATTERY_LOW);

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final TriggerType triggerType;

    BatteryTriggerLevel(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public final TriggerType getTriggerType() {
        return triggerType;
    }
}
