/*
 * Allows one active share sheet per owner. tryAcquire fails until release, and weak keys drop
 * collected owners.
 */
package com.bean.client.recording.navigation

import java.util.WeakHashMap

object RecordingShareSheetPresentationGate {
    private val activeOwners = WeakHashMap<Any, Unit>()

    fun tryAcquire(owner: Any): Boolean = synchronized(activeOwners) {
        if (activeOwners.containsKey(owner)) return false
        activeOwners[owner] = Unit
        return true
    }

    fun release(owner: Any) {
        synchronized(activeOwners) {
            activeOwners.remove(owner)
        }
    }
}
