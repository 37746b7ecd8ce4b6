/*
 * Carries what a finish call needs: session identity, resume token, the last frame sent, local
 * timing and offline or replay state.
 */
package com.bean.client.records.domain

/**
 * Defaults describe a user stop with no auto-finish reason and no business scope.
 */
data class RealtimeFinishRequest(
    val recordId: String,
    val sessionId: String,
    val resumeToken: String,
    val lastFrameSequence: Long,
    val lastFrameElapsedMs: Long,
    val clientElapsedMs: Long,
    val offlineFinished: Boolean,
    val localFinishedAtMs: Long,
    val replayUnavailable: Boolean,
    val finishSource: RealtimeFinishSource = RealtimeFinishSource.USER_STOP,
    val autoFinishReason: RealtimeAutoFinishReason = RealtimeAutoFinishReason.NONE,
    val businessScope: RecordingBusinessScope? = null
)
