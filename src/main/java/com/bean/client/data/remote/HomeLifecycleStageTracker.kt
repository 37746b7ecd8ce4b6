/*
 * Every change goes through one MutableStateFlow of snapshots, and update and clear both bump its
 * version. The await functions suspend until a snapshot with a version above a caller-supplied one
 * appears, or until the timeout ends. To see the result of a refresh, read
 * currentSnapshot().version before starting it and pass that number afterwards; a version read
 * after the refresh makes the caller wait for the next one.
 */
package com.bean.client.data.remote

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * Process-wide cache of the latest lifecycle stage, with a version that
 * increases on every update so callers can wait for a newer value.
 */
object HomeLifecycleStageTracker {
    /**
     * A null field means no value: nothing set yet, cleared, or a blank stage passed to update.
     */
    data class Snapshot(
        val stage: String?,
        val hasEffectiveRecording: Boolean?,
        val version: Long
    )

    private val snapshotFlow = MutableStateFlow(Snapshot(stage = null, hasEffectiveRecording = null, version = 0L))
    /**
     * The lock keeps the read-copy-write atomic, so two concurrent updates cannot both read
     * version n and write n+1. Because hasEffectiveRecording defaults to null, leaving it out
     * resets the flag instead of keeping the old one.
     */
    @Synchronized
    fun update(stage: String?, hasEffectiveRecording: Boolean? = null) {
        val previous = snapshotFlow.value
        snapshotFlow.value = previous.copy(
            stage = normalizedStage(stage),
            hasEffectiveRecording = hasEffectiveRecording,
            version = previous.version + 1L
        )
    }

    fun currentStage(): String? = snapshotFlow.value.stage

    fun currentSnapshot(): Snapshot = snapshotFlow.value

    suspend fun awaitStageAfter(
        version: Long,
        timeoutMs: Long
    ): String? =
        withTimeoutOrNull(timeoutMs) {
            // StateFlow hands the current value to first at once. If version 3 was captured and an
            // update already made it 4, this returns immediately. A null result means either a
            // timeout or a null stage.
            snapshotFlow.first { it.version > version }.stage
        }

    suspend fun awaitSnapshotAfter(
        version: Long,
        timeoutMs: Long
    ): Snapshot? = withTimeoutOrNull(timeoutMs) {
        snapshotFlow.first { it.version > version }
    }

    /**
     * Bumping the version here wakes pending waiters, who then receive a null stage.
     */
    @Synchronized
    fun clear() {
        val previous = snapshotFlow.value
        snapshotFlow.value = previous.copy(
            stage = null,
            hasEffectiveRecording = null,
            version = previous.version + 1L
        )
    }

    /**
     * Example: "  intro " becomes "intro", and "   " becomes null.
     */
    private fun normalizedStage(stage: String?): String? = stage?.trim()?.takeIf { it.isNotEmpty() }
}
