/*
 * Defines screen events as a type with two stateless variants, each exposed through a shared
 * INSTANCE. Each variant compares equal to any other instance of its own class.
 */
package com.tordato.countryradios.screens.common;

public interface ScreenEvent {

    final class UserSelectableChanged implements ScreenEvent {
        public static final ScreenEvent.UserSelectableChanged INSTANCE = new ScreenEvent.UserSelectableChanged();

        /**
         * Any UserSelectableChanged equals any other, since the class has no state, so events can
         * be compared without relying on INSTANCE identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ScreenEvent.UserSelectableChanged)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A fixed hash matches the rule that all instances of this class are equal.
            return 1583306192;
        }

        @Override
        public String toString() {
            return "UserSelectableChanged";
        }
    }

    final class ListPresentationTypeChanged implements ScreenEvent {
        public static final ScreenEvent.ListPresentationTypeChanged INSTANCE = new ScreenEvent.ListPresentationTypeChanged();

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ScreenEvent.ListPresentationTypeChanged)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 1447622463;
        }

        @Override
        public String toString() {
            return "ListPresentationTypeChanged";
        }
    }
}
