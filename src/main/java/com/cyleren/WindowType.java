/*
 * Lists three window kinds in declaration order; the companion object has no members.
 */
package com.cyleren;

public enum WindowType {
    ROLLING_WINDOW,
    FIXED_WINDOW,
    EVENT_BASED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final WindowTypeCompanion Companion = new WindowTypeCompanion();

    public static final class WindowTypeCompanion {
    }
}
