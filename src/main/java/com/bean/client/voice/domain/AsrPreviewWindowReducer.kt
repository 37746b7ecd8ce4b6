/*
 * Pure functions that manage a 60-second ASR preview window; they return new states or reductions
 * pairing a state with effects, and do no I/O themselves. startRequested may emit SendStart
 * without changing state. startAccepted restarts the window clock and clears the expiry flags.
 * windowTick marks expiry, emits ShowExpired once, and emits SendStop, repeating it at most every
 * 5 seconds unless forced. Repeats stop once stopAccepted sets stopSent.
 */
package com.bean.client.voice.domain

object AsrPreviewWindowReducer {
    const val WINDOW_MS: Long = 60_000L
    const val CONTROL_RETRY_INTERVAL_MS: Long = 5_000L

    fun reset(startElapsedMs: Long): AsrPreviewWindowState {
        return AsrPreviewWindowState(startElapsedMs = startElapsedMs.coerceAtLeast(0L))
    }

    /**
     * Checks run in order, so the first matching reason wins; a snapshot that is neither recording
     * nor stream-ready gives "not_recording".
     */
    fun manualBlockReason(snapshot: AsrPreviewWindowSnapshot): String? {
        return when {
            !snapshot.recording -> "not_recording"
            snapshot.preparing -> "preparing"
            snapshot.usingOfflineRecognizer -> "offline_recognizer"
            snapshot.guestLocalOnly -> "guest_local_only"
            !snapshot.streamReady -> "stream_not_ready"
            else -> null
        }
    }

    fun startRequested(
        state: AsrPreviewWindowState,
        snapshot: AsrPreviewWindowSnapshot,
        reason: String,
        elapsedMs: Long,
        preserveExpiredOnEnter: Boolean
    ): AsrPreviewWindowReduction {
        // When blocked, the caller only gets ShowUnavailable and the state stays unchanged.
        val blockReason = manualBlockReason(snapshot)
        if (blockReason != null) {
            return AsrPreviewWindowReduction(
                state = state,
                effects = listOf(AsrPreviewWindowEffect.ShowUnavailable)
            )
        }
        // An expired window is kept as it is, with no effects, when the caller asks for that on
        // entry.
        if (preserveExpiredOnEnter && state.expired) {
            return AsrPreviewWindowReduction(state)
        }
        return AsrPreviewWindowReduction(
            state = state,
            effects = listOf(
                AsrPreviewWindowEffect.SendStart(
                    reason = reason.ifBlank { "TAB_ENTER" },
                    elapsedMs = elapsedMs.coerceAtLeast(0L)
                )
            )
        )
    }

    fun startAccepted(
        state: AsrPreviewWindowState,
        elapsedMs: Long
    ): AsrPreviewWindowState {
        // Clearing lastStopAttemptAtMs to 0 puts the next expiry back into its "never attempted"
        // case, so its first SendStop is sent at once.
        return state.copy(
            startElapsedMs = elapsedMs.coerceAtLeast(0L),
            stopSent = false,
            lastStopAttemptAtMs = 0L,
            expired = false
        )
    }

    fun stopAccepted(state: AsrPreviewWindowState): AsrPreviewWindowState {
        return state.copy(stopSent = true)
    }

    fun windowTick(
        state: AsrPreviewWindowState,
        snapshot: AsrPreviewWindowSnapshot,
        elapsedMs: Long,
        nowMs: Long,
        forceAttempt: Boolean,
        windowMs: Long = WINDOW_MS,
        retryIntervalMs: Long = CONTROL_RETRY_INTERVAL_MS
    ): AsrPreviewWindowReduction {
        // guestLocalOnly and streamReady are not checked here, so guest-only sessions still
        // expire.
        if (!snapshot.recording || snapshot.preparing || snapshot.usingOfflineRecognizer) {
            return AsrPreviewWindowReduction(state)
        }
        // Example: with a start of 10_000, elapsed 69_999 is 59_999 ms in and does nothing; at
        // 70_000 the window expires.
        if (elapsedMs - state.startElapsedMs < windowMs) {
            return AsrPreviewWindowReduction(state)
        }

        // ShowExpired is added only on the tick that first sets expired, not on later ticks.
        val expiredState = if (state.expired) state else state.copy(expired = true)
        val effects = mutableListOf<AsrPreviewWindowEffect>()
        if (!state.expired) {
            effects += AsrPreviewWindowEffect.ShowExpired
        }

        // Guest-only sessions are marked expired but are never sent a stop.
        if (snapshot.guestLocalOnly) {
            return AsrPreviewWindowReduction(expiredState, effects)
        }
        if (expiredState.stopSent) {
            return AsrPreviewWindowReduction(expiredState, effects)
        }
        // A lastStopAttemptAtMs of 0 means no stop has been attempted yet. Example: last attempt
        // at 100_000 and now 103_000 is 3_000 ms apart, below 5_000, so nothing is sent; at
        // 105_000 SendStop is sent again. forceAttempt skips this wait.
        if (
            !forceAttempt &&
            expiredState.lastStopAttemptAtMs > 0L &&
            nowMs - expiredState.lastStopAttemptAtMs < retryIntervalMs
        ) {
            return AsrPreviewWindowReduction(expiredState, effects)
        }

        effects += AsrPreviewWindowEffect.SendStop(
            reason = "CLIENT_WINDOW_EXPIRED",
            elapsedMs = elapsedMs.coerceAtLeast(0L)
        )
        // The attempt time is stored so the next tick can apply the retry interval.
        return AsrPreviewWindowReduction(
            state = expiredState.copy(lastStopAttemptAtMs = nowMs.coerceAtLeast(0L)),
            effects = effects
        )
    }
}
