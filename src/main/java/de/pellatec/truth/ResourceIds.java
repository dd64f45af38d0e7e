/*
 * Holds a single public static resource id that is not final, so any caller can reassign it.
 */
package de.pellatec.truth;

public abstract class ResourceIds {
    public static int resourceId = 2132017883;
}
