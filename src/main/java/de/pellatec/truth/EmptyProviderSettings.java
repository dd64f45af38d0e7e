/*
 * Implements SettingsStore with no stored data: every lookup returns null and every predicate
 * returns false. The one object it hands out is a NoOpTruthStore, created with each settings
 * instance and returned by every getSnapshot call.
 */
package de.pellatec.truth;

public final class EmptyProviderSettings implements SettingsStore {
    public final EventStore store = new NoOpTruthStore();

    @Override
    public GeoTruthConfig getQuality() {
        return null;
    }

    @Override
    public Long getLongValue() {
        return null;
    }

    @Override
    public EventStore getSnapshot() {
        return store;
    }

    @Override
    public Integer getIntValue() {
        return null;
    }

    @Override
    public boolean hasIntFlag(int flag) {
        return false;
    }

    @Override
    public boolean hasLongFlag(long flag) {
        return false;
    }

    @Override
    public Boolean isPending() {
        return null;
    }

    @Override
    public Long getLongFor(UpdateInterval interval) {
        return null;
    }

    @Override
    public boolean hasQuality(GeoTruthConfig quality) {
        return false;
    }

    @Override
    public boolean acceptsFlag(boolean isPending) {
        return false;
    }

    @Override
    public boolean matchesFilter(GeoResult filter) {
        return false;
    }

    @Override
    public boolean matchesTimestamp(long timestamp, UpdateInterval interval) {
        return false;
    }
}
