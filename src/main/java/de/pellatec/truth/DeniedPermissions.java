/*
 * Implements ConditionChecker as a fixed refusal: every check returns false whatever its
 * arguments, so any gate built on it never passes.
 */
package de.pellatec.truth;

public final class DeniedPermissions implements ConditionChecker {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public boolean isEligible(UpdateInterval interval, Level state) {
        return false;
    }
}
