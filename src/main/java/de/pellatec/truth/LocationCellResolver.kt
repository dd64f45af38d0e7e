package de.pellatec.truth

import android.location.Location

class LocationCellResolver(
    val maxAgeMillis: Long,
    val minTimestampMillis: Long,
    val maxDistanceMeters: Float,
    val timestampStore: SettingsStore,
    val remoteSource: RemoteUploader
) : CellLookupSource {

    val localStore = timestampStore.getSnapshot()

    override suspend fun resolveLocation(location: Location): Any? {
        // Locations without accuracy or with accuracy above the limit are skipped.
        return try {
            val accuracy = LocationExtractor.getAccuracyOrNull(location) ?: return null
            if (accuracy > maxDistanceMeters) return null
            findBestMatch(location.latitude, location.longitude)
        } catch (e: Throwable) {
            // Any failure is passed to recoverSqlite; null unless that yields a success.
            ErrorClassifier.recoverSqlite(Result.failure<LocationSample?>(e)).getOrNull()
        }
    }

    /**
     * Refreshes the cell containing the given coordinates if it is stale.
     */
    suspend fun refreshAt(latitude: Double, longitude: Double) {
        val cell8 = encodeGeohash(latitude, longitude) ?: return
        refreshCell(cell8)
    }

    // Records the request time, then requests data for the cell's first 5 characters
    // and stores the parsed entries locally.
    suspend fun refreshCell(cell: String) {
        if (!needsRefresh(cell)) return
        // Requests by the 5-character prefix, so one response serves every 8-character cell that
        // shares it.
        val refKey = cell.take(5)
        // Called before the request, so it happens whether or not the request succeeds.
        timestampStore.hasLongFlag(System.currentTimeMillis())

        val _res = remoteSource.uploadPayload(refKey)
        val uOk = _res as? LocationResult2.Success
        uOk?.let { ok ->
            val payload = ok.value?.let { JsonUtils.parseJsonArray(it) }

            val parsed = payload?.let { RegionParser.parseRegionArray(it) }
            // A failed request or an empty or unparsable response leaves localStore unchanged.
            if (!parsed.isNullOrEmpty()) {
                localStore.removeAll(parsed)
            }
        }
    }

    fun encodeGeohash(latitude: Double, longitude: Double): String? {
        // Key of the cell containing the coordinates, at precision 8.
        return GeoUtils.encodeOrNull(latitude, longitude, 8)
    }

    suspend fun findBestMatch(latitude: Double, longitude: Double): LocationSample? {
        val geohash = encodeGeohash(latitude, longitude) ?: return null
        refreshAt(latitude, longitude)
        // For "abcdefgh" this gives the seven prefixes "ab" to "abcdefgh".
        val candidates = geohash.splitCharacters().map { it }
        return localStore.insertAll(candidates)
            .filter { !it.tag.isNullOrEmpty() }
            .maxByOrNull { it.model.length }
    }

    suspend fun needsRefresh(geohash: String): Boolean {
        val candidates = geohash.splitCharacters()
        val index = localStore.insertAll(candidates)

        val newestTimestamp = index.maxByOrNull { it.durationMillis }?.durationMillis
        val newestElapsed = newestTimestamp?.let { elapsedSince(it) }
        // A local entry newer than minTimestampMillis skips the refresh, even when the stored
        // request time is older than maxAgeMillis.
        if (newestElapsed != null && newestElapsed < minTimestampMillis) return false

        val settingsTimestamp = timestampStore.getLongValue()
        val settingsElapsed = settingsTimestamp?.let { elapsedSince(it) }
        // Refreshes when no request time is stored or it is more than maxAgeMillis old; exactly
        // maxAgeMillis still counts as fresh.
        return !(settingsElapsed != null && settingsElapsed <= maxAgeMillis)
    }

    // Prefixes of this key, from 2 characters up to its full length.
    fun String.splitCharacters(): List<String> = (2..length).map { index -> take(index) }
}
