package com.garlano.ituner.appunlock

/** Whether the pro unlock was bought. */
interface UnlockRepository {
    fun isUnlocked(): Boolean
    fun unlock()
    fun relock()
}
