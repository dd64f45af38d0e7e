package de.pellatec.truth

import android.location.Location
import java.util.concurrent.CopyOnWriteArraySet

class RecentLocationTimes(private val maxSize: Int = 100) : LocationFilter {
    private val times = CopyOnWriteArraySet<Long>()

    /**
     * Keeps only the [maxSize] most recently added times.
     */
    fun trim() {
        val toList = times.toList()
        if (toList.size > maxSize)
            times.removeAll(toList - toList.takeLast(maxSize))
    }

    override fun accepts(location: Location): Boolean = times.contains(location.time)

    override fun onLocation(location: Location) {
        times.add(location.time)
        trim()
    }
}
