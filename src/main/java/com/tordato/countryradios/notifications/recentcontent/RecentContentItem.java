/*
 * Models recent content entries as a type with one radio variant keyed by a numeric radio ID.
 */
package com.tordato.countryradios.notifications.recentcontent;

/**
 * Represents a recent content item.
 */
public interface RecentContentItem {

    /**
     * Represents a radio as a recent content item.
     */
    final class Radio implements RecentContentItem {
        public final long radioId;

        public Radio(long radioId) {
            this.radioId = radioId;
        }

        public final long getRadioId() {
            return radioId;
        }

        /**
         * Two Radio objects are equal exactly when their radio IDs match, so distinct instances
         * for the same ID collapse into one entry in sets and map keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RecentContentItem.Radio)) {
                return false;
            }
            RecentContentItem.Radio other = (RecentContentItem.Radio) o;
            return radioId == other.radioId;
        }

        @Override
        public int hashCode() {
            // Long.hashCode derives the hash from the same field that equals compares, keeping the
            // two consistent.
            return Long.hashCode(radioId);
        }

        @Override
        public String toString() {
            return "Radio(radioId=" + radioId + ")";
        }
    }
}
