/*
 * Declares a source of a level, a priority and an update flow, with a helper that narrows the
 * current level to Level.None.
 */
package de.pellatec.truth;

import kotlinx.coroutines.flow.Flow;

public interface LocationStateSource {
    public abstract class StateHelper {
        /**
         * Returns the state only when it is a Level.None; for example, a source reporting
         * Level.High yields null.
         */
        public static Level.None asConnectedState(LocationStateSource locationStateSource) {
            Level state = locationStateSource.getState();
            if (state instanceof Level.None) {
                return (Level.None) state;
            }
            return null;
        }
    }

    Level.None getConnectedState();

    LocationPriority getSettings();

    Flow observeUpdates();

    Level getState();
}
