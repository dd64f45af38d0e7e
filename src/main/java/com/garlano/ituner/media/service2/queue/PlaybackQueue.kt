/*
 * Holds an ordered list of media IDs with a cursor, so callers can step forward or backward
 * through it and optionally wrap around at either end. Every method takes the same private lock,
 * so the list, cursor and repeat flag are read and changed together.
 */
package com.garlano.ituner.media.service2.queue

import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping

class PlaybackQueue {

    private val lock = Any()

    private var items: MutableList<MediaSessionMapping> = mutableListOf()
    private var index: Int = -1
    private var repeat: Boolean = false

    fun clear() {
        synchronized(lock) {
            items.clear()
            index = -1
        }
    }

    @Suppress("ComplexCondition")
    fun hasNext(): Boolean {
        synchronized(lock) {
            return !items.isEmpty() &&
                    (repeat || index < items.lastIndex)
        }
    }

    @Suppress("ComplexCondition")
    fun hasPrevious(): Boolean {
        synchronized(lock) {
            return !items.isEmpty() &&
                    (repeat || index > 0)
        }
    }

    /**
     * The given index becomes the current position, so a following next() returns the item after
     * it: with index 0, next() yields items[1]. A negative index falls back to 0. An empty list
     * clears the queue and leaves repeat unchanged.
     */
    fun setItems(items: List<MediaSessionMapping>, index: Int = 0, repeat: Boolean = false) {
        synchronized(lock) {
            if (items.isEmpty()) {
                clear()
                return
            }

            this.items.clear()
            this.items.addAll(items)
            this.index = if (index < 0 || index > this.items.size) 0 else index
            this.repeat = repeat
        }
    }

    @Suppress("ReturnCount")
    fun next(): MediaSessionMapping? {
        synchronized(lock) {
            if (items.isEmpty()) return null

            index++
            val size = items.size
            // With repeat, the cursor wraps: for size 3, index 2 becomes 3 % 3 = 0. Without
            // repeat, it stops at the last item, which is then returned again.
            index = if (repeat) index % size else minOf(index, size - 1)
            return items[index]
        }
    }

    @Suppress("ReturnCount")
    fun previous(): MediaSessionMapping? {
        synchronized(lock) {
            if (items.isEmpty()) return null

            index--
            val size = items.size
            // Adding size before the second modulo keeps the result non-negative: for size 3,
            // index 0 becomes -1, then (-1 % 3 + 3) % 3 = 2.
            index = if (repeat) (index % size + size) % size else maxOf(index, 0)
            return items[index]
        }
    }
}
