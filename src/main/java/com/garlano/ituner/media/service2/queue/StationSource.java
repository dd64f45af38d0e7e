/*
 * Set of queue source variants used as value objects: the parameterless variants expose
 * singletons, while RegionStations and PodcastStations carry an id. Equality is by class for the
 * singleton variants and by id for the two parameterised ones, so instances can be compared with
 * equals or used as map keys instead of relying on identity. toString gives a readable label,
 * which for PodcastStations and NoStations differs from the class name.
 */
package com.garlano.ituner.media.service2.queue;

/**
 * Represents the source of stations to be loaded into the player queue.
 */
public interface StationSource {
    /** Play stations marked as favorites by the user */
    final class FavoriteStations implements StationSource {
        /**
         * Equality depends only on the class, so any other FavoriteStations instance also equals
         * INSTANCE; the fixed hashCode keeps hashing consistent with that.
         */
        public static final FavoriteStations INSTANCE = new FavoriteStations();
        @Override public boolean equals(Object obj) {
            return obj instanceof FavoriteStations;
        }

        @Override
        public int hashCode() {
            return 1437844200;
        }

        @Override
        public String toString() {
            return "FavoriteStations";
        }
    }

    /** Play the most recently played stations */
    final class RecentStations implements StationSource {
        /**
         * Same by-class equality and fixed hash as the other singleton variants.
         */
        public static final RecentStations INSTANCE = new RecentStations();
        @Override public boolean equals(Object obj) {
            return obj instanceof RecentStations;
        }

        @Override
        public int hashCode() {
            return 1624311783;
        }

        @Override
        public String toString() {
            return "RecentStations";
        }
    }

    /** Play stations near the user's location */
    final class NearMeStations implements StationSource {
        public static final NearMeStations INSTANCE = new NearMeStations();
        @Override public boolean equals(Object obj) {
            return obj instanceof NearMeStations;
        }

        @Override
        public int hashCode() {
            return 739873900;
        }

        @Override
        public String toString() {
            return "NearMeStations";
        }
    }

    /** Play top stations */
    final class TopStations implements StationSource {
        public static final TopStations INSTANCE = new TopStations();
        @Override public boolean equals(Object obj) {
            return obj instanceof TopStations;
        }

        @Override
        public int hashCode() {
            return 1963928231;
        }

        @Override
        public String toString() {
            return "TopStations";
        }
    }

    /**
     * Play stations from a specific region
     * @param regionId The region ID to fetch stations from
     */
    final class RegionStations implements StationSource {
        /**
         * Sole state of this variant; equals and hashCode use only this value.
         */
        public final long regionId;

        public RegionStations(long regionId) {
            this.regionId = regionId;
        }

        public final long getRegionId() {
            return this.regionId;
        }

        @Override public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof RegionStations)) return false;
            RegionStations other = (RegionStations) obj;
            return regionId == other.regionId;
        }

        @Override
        public int hashCode() {
            // Long.hashCode folds the high and low 32 bits with XOR, e.g. regionId 4294967297
            // (2^32 + 1) gives 1 ^ 1 = 0, the same hash as regionId 0.
            return Long.hashCode(regionId);
        }

        @Override
        public String toString() {
            return "RegionStations(regionId=" + regionId + ")";
        }
    }

    /**
     * Play episodes from a specific podcast feed.
     * @param podcastId The podcast ID to fetch episodes from.
     */
    final class PodcastStations implements StationSource {
        /**
         * Compared by value alone, so two PodcastStations with the same id are equal regardless of
         * identity.
         */
        public final long podcastId;

        public PodcastStations(long podcastId) {
            this.podcastId = podcastId;
        }

        public final long getPodcastId() {
            return this.podcastId;
        }

        @Override public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof PodcastStations)) return false;
            PodcastStations other = (PodcastStations) obj;
            return podcastId == other.podcastId;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(podcastId);
        }

        @Override
        public String toString() {
            // The label uses Podcast rather than the class name.
            return "Podcast(podcastId=" + podcastId + ")";
        }
    }

    /** No stations loaded */
    final class NoStations implements StationSource {
        /**
         * Represents an empty queue; equality is by class like the other singletons.
         */
        public static final NoStations INSTANCE = new NoStations();
        @Override public boolean equals(Object obj) {
            return obj instanceof NoStations;
        }

        @Override
        public int hashCode() {
            return -928483803;
        }

        @Override
        public String toString() {
            // The label is None, not the class name.
            return "None";
        }
    }
}
