/*
 * Exposes controller state and operations to the finish coordinator through its Actions interface,
 * mostly by reading or writing the controller's fields in place. The reconnect counter and
 * asset-status awaiter therefore live on the controller, so changes made on either side are seen
 * by the other. Resume and finish requests go to the controller's own methods, with missing finish
 * metadata filled in.
 */
package com.bean.client.asr.domain

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RecordingBusinessScope
import kotlinx.coroutines.CompletableDeferred

/** Bridges [RealtimeFinishCoordinator] operations onto the enclosing [AsrStreamController]. */
internal class FinishCoordinatorActions(
    private val controller: AsrStreamController,
) : RealtimeFinishCoordinator.Actions {
    /**
     * True only when an outbound stream exists, the connected flag is set and no reconnect is
     * under way; any one failing gives false.
     */
    override fun wasConnectedAtFinish(): Boolean =
        controller.outbound != null && controller.connected && !controller.reconnecting

    override fun reconnectAttempts(): Int = controller.reconnectAttempts

    override fun setReconnectAttempts(attempts: Int) {
        controller.reconnectAttempts = attempts
    }

    override fun callbacks(): AsrStreamCallbacks? = controller.callbacks

    override fun replayUnavailableForFinish(): Boolean = controller.replayUnavailableForFinish

    /**
     * Each call replaces whatever deferred the controller held before, so only the newest awaiter
     * stays reachable from the controller.
     */
    override fun prepareAssetStatusAwaiter(): CompletableDeferred<RealtimeGrpcFinishResult> =
        CompletableDeferred<RealtimeGrpcFinishResult>().also { controller.assetStatusReady = it }

    override fun clearAssetStatusAwaiter() {
        controller.assetStatusReady = null
    }

    /**
     * Both connect hooks are no-ops, so the returned Boolean is the only sign of a failed resume.
     */
    override suspend fun resumeBeforeFinish(
        callbacks: AsrStreamCallbacks,
        attempt: Int,
        localRecordingComplete: Boolean,
    ): Boolean =
        controller.resumeGrpcStream(
            callbacks = callbacks,
            attempt = attempt,
            localRecordingComplete = localRecordingComplete,
            beforeConnect = {},
            afterConnect = {},
        )

    /**
     * A null source becomes USER_STOP and a null reason becomes NONE, while businessScope passes
     * through even when null.
     */
    override fun sendFinishMessage(
        offlineFinished: Boolean,
        replayUnavailable: Boolean,
        finishSource: RealtimeFinishSource?,
        autoFinishReason: RealtimeAutoFinishReason?,
        businessScope: RecordingBusinessScope?,
    ): Boolean =
        controller.sendFinishMessage(
            offlineFinished = offlineFinished,
            replayUnavailable = replayUnavailable,
            finishSource = finishSource ?: RealtimeFinishSource.USER_STOP,
            autoFinishReason = autoFinishReason ?: RealtimeAutoFinishReason.NONE,
            businessScope = businessScope,
        )

    override fun diagnosticContext(): String = controller.grpcDiagnosticContext()
}
