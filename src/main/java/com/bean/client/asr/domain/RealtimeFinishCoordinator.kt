/*
 * Runs the finish step of a realtime streaming session. It asks RealtimeFinishAttemptPolicy
 * whether to reject, resume the stream first, or send at once, then sends the finish message and
 * waits, with a timeout, for the asset-status result. All state and I/O go through the Actions
 * callbacks, including the reconnect-attempt counter and the awaiter that receives the result. The
 * awaiter is registered before the send, so a result that arrives right after sending already has
 * a deferred to complete.
 */
package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RecordingBusinessScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * reconnectDelayMs maps a reconnect attempt number to the wait, in milliseconds, before that
 * resume attempt.
 */
internal class RealtimeFinishCoordinator(
    private val logTag: String,
    private val maxReconnectAttempts: Int,
    private val assetStatusTimeoutMs: Long,
    private val reconnectDelayMs: (Int) -> Long,
    private val actions: Actions,
) {
    /**
     * Returns null on every failure path: a rejected plan, missing callbacks, a failed resume, a
     * failed send, or the asset-status timeout.
     */
    suspend fun finish(
        localRecordingComplete: Boolean,
        finishSource: RealtimeFinishSource?,
        autoFinishReason: RealtimeAutoFinishReason?,
        businessScope: RecordingBusinessScope? = null,
    ): RealtimeGrpcFinishResult? {
        // Read once and used both for the plan and for the offlineFinished flag, so both decisions
        // see the same connection state.
        val wasConnectedAtFinish = actions.wasConnectedAtFinish()
        val plan = RealtimeFinishAttemptPolicy.plan(
            wasConnectedAtFinish = wasConnectedAtFinish,
            reconnectAttempts = actions.reconnectAttempts(),
            maxReconnectAttempts = maxReconnectAttempts,
        )
        when (plan.action) {
            RealtimeFinishAttemptAction.FAIL -> {
                // The attempt counter is stored even when the attempt is rejected, so it counts
                // that rejected attempt too.
                actions.setReconnectAttempts(plan.nextReconnectAttempt)
                RecordingDiagnosticLogger.e(
                    logTag,
                    "event=finish_resume_rejected " +
                        "reason=${plan.failureReason} " +
                        "attempt=${plan.nextReconnectAttempt} " +
                        actions.diagnosticContext(),
                )
                return null
            }
            RealtimeFinishAttemptAction.RESUME_BEFORE_FINISH -> {
                // Without callbacks there is nothing to resume with, so it returns before the
                // counter is changed.
                val callbacks = actions.callbacks() ?: return null
                val attempt = plan.nextReconnectAttempt
                actions.setReconnectAttempts(attempt)
                // The counter is stored before the wait, so the delay and the resume both use the
                // same attempt number.
                delay(reconnectDelayMs(attempt))
                if (!actions.resumeBeforeFinish(callbacks, attempt, localRecordingComplete)) return null
            }
            RealtimeFinishAttemptAction.SEND_NOW -> Unit
        }
        // Created before sending, so a reply that arrives during or just after the send can
        // complete it.
        val deferred = actions.prepareAssetStatusAwaiter()
        val sent = actions.sendFinishMessage(
            offlineFinished = RealtimeFinishPolicy.offlineFinished(
                localRecordingComplete = localRecordingComplete,
                wasConnectedAtFinish = wasConnectedAtFinish,
            ),
            replayUnavailable = actions.replayUnavailableForFinish(),
            finishSource = finishSource,
            autoFinishReason = autoFinishReason,
            businessScope = businessScope,
        )
        // If the send fails, the awaiter is dropped at once because no result will arrive for it.
        if (!sent) {
            actions.clearAssetStatusAwaiter()
            return null
        }
        return try {
            withTimeout(assetStatusTimeoutMs) { deferred.await() }
        } catch (_: TimeoutCancellationException) {
            RecordingDiagnosticLogger.e(
                logTag,
                "event=grpc_finish_asset_status_timeout " +
                    "timeoutMs=$assetStatusTimeoutMs " +
                    actions.diagnosticContext(),
            )
            null
        } finally {
            actions.clearAssetStatusAwaiter()
        }
    }

    /**
     * Lets the caller supply connection state, the attempt counter and transport operations, so
     * this class holds no session state of its own.
     */
    interface Actions {
        fun callbacks(): AsrStreamCallbacks?
        fun wasConnectedAtFinish(): Boolean
        fun reconnectAttempts(): Int
        fun setReconnectAttempts(attempts: Int)
        suspend fun resumeBeforeFinish(
            callbacks: AsrStreamCallbacks,
            attempt: Int,
            localRecordingComplete: Boolean,
        ): Boolean
        fun replayUnavailableForFinish(): Boolean
        fun prepareAssetStatusAwaiter(): CompletableDeferred<RealtimeGrpcFinishResult>
        fun sendFinishMessage(
            offlineFinished: Boolean,
            replayUnavailable: Boolean,
            finishSource: RealtimeFinishSource?,
            autoFinishReason: RealtimeAutoFinishReason?,
            businessScope: RecordingBusinessScope?,
        ): Boolean
        fun clearAssetStatusAwaiter()
        fun diagnosticContext(): String
    }
}
