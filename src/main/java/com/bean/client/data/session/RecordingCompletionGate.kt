/*
 * Counts overlapping begin/end pairs under a lock: the first begin installs a fresh incomplete
 * deferred, and the end that returns the count to zero completes it, so awaitIdle returns at once
 * when nothing is pending.
 */
package com.bean.client.data.session

import kotlinx.coroutines.CompletableDeferred

/** Counts pending recording work and lets callers suspend until all of it has ended. */
internal object RecordingCompletionGate {
    private val monitor = Any()
    private var pendingCount = 0
    private var idleSignal = CompletableDeferred<Unit>().apply { complete(Unit) }

    @Volatile
    var isPending: Boolean = false
        private set

    fun begin() {
        synchronized(monitor) {
            if (pendingCount == 0) {
                idleSignal = CompletableDeferred()
                isPending = true
            }
            pendingCount++
        }
    }

    fun end() {
        synchronized(monitor) {
            // An unmatched end is ignored, so the count never goes negative.
            if (pendingCount <= 0) return
            pendingCount--
            if (pendingCount == 0) {
                isPending = false
                idleSignal.complete(Unit)
            }
        }
    }

    suspend fun awaitIdle() {
        // A waiter keeps the signal it read here, so a later begin cannot extend its wait.
        val signal = synchronized(monitor) { idleSignal }
        signal.await()
    }
}
