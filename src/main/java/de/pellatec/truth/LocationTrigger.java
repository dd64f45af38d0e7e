/*
 * A marker interface with no members, passed as the argument to LocationTracker.startJob.
 */
package de.pellatec.truth;

public interface LocationTrigger {
}
