/*
 * Declares four yes/no checks; one of them judges an update interval against a level.
 */
package de.pellatec.truth;

public interface ConditionChecker {
    boolean isAllowed();

    boolean isEligible(UpdateInterval updateInterval, Level level);

    boolean isEnabled();

    boolean isReady();
}
