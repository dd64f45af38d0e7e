/*
 * Models a two-case result: Failure carries a throwable and Success carries a string.
 * ResultExtensions.asSuccess narrows a result to Success and returns null for Failure.
 */
package de.pellatec.truth;

public interface LocationResult2 {

    public static final class Failure implements LocationResult2 {

        public final Throwable cause;

        public Failure(Throwable th) {
            this.cause = th;
        }
    }

    public static final class Success implements LocationResult2 {

        public final String text;

        public Success(String str) {
            this.text = str;
        }

        public final String getValue() {
            return this.text;
        }
    }
}
