package com.bean.client.asr.domain

import android.content.Context
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RecordingBusinessScope
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.CompletableDeferred
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.FinishRecording
import tellavia.realtime.v1.ServerMessage

private const val logTag = "AsrStreamController"

class AsrStreamController(
    context: Context,
    private val frameStore: RealtimeFrameStore,
    private val sentFrameCache: RealtimeSentFrameCache,
    private val grpcMessageLogger: RealtimeGrpcMessageLogger,
) : RealtimeAsrStream {
    private val appContext = context.applicationContext
    private val outboundSendLock = Any()
    private var transport: RealtimeGrpcTransport? = null
    private var streamReady: CompletableDeferred<Unit>? = null
    private var resumeReady: CompletableDeferred<ResumeDecision>? = null
    private var pauseReady: CompletableDeferred<Boolean>? = null
    internal var assetStatusReady: CompletableDeferred<RealtimeGrpcFinishResult>? = null
    internal var callbacks: AsrStreamCallbacks? = null
    internal var connected = false
    internal var reconnecting = false
    internal var reconnectAttempts = 0
    internal var outbound: StreamObserver<ClientMessage>? = null
    private var grpcStreamGeneration = 0L
    private var recordId: String = ""
    private var sessionId: String = ""
    private var streamEndpoint: String = ""

    override suspend fun finishGrpc(
        localRecordingComplete: Boolean,
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        businessScope: RecordingBusinessScope?,
    ): RealtimeGrpcFinishResult = getFinishCoordinator().finish(
        localRecordingComplete = localRecordingComplete,
        finishSource = finishSource,
        autoFinishReason = autoFinishReason,
        businessScope = businessScope,
    )

    override suspend fun close() {
        // The cache stats are captured before the cache is cleared below, so the log shows what
        // was still cached at close time.
        val cacheStats = sentFrameCache.snapshot()
        RecordingDiagnosticLogger.i(
            logTag,
            "event=close_start mode=pcm sentSeq=${sentFrameSequence()} cacheFrames=${cacheStats.frames} cacheBytes=${cacheStats.bytes}",
        )
        closeGrpcTransport(sendFinish = false)
        connected = false
        sentFrameCache.clear()
        frameStore.close()
        RecordingDiagnosticLogger.i(logTag, "event=close_complete mode=pcm")
    }

    private fun closeActiveTransportForReconnect() {
        RecordingDiagnosticLogger.i(
            logTag,
            "event=reconnect_transport_close mode=pcm ${grpcDiagnosticContext()}",
        )
        // Cached sent frames belong to the stream being dropped and are discarded before it is
        // closed.
        sentFrameCache.clear(reason = "reconnect_transport_close")
        closeGrpcTransport(sendFinish = false)
        connected = false
    }

    private suspend fun openGrpcStream(callbacks: AsrStreamCallbacks) {
        val endpoint = RealtimeGrpcEndpointResolver.resolve(
            endpoint = streamEndpoint,
            baseUrl = EnvironmentRepository.getEnvironment(appContext).realtimeGatewayBaseUrl,
        )
        // The generation is raised before the observer is built, so the observer captures its own
        // number for the stale-stream check.
        val streamGeneration = grpcStreamGeneration + 1L
        grpcStreamGeneration = streamGeneration
        RecordingDiagnosticLogger.i(
            logTag,
            "event=grpc_open generation=$streamGeneration host=${endpoint.host} " +
                "port=${endpoint.port} tls=${endpoint.usesTls} mode=pcm " +
                "endpointRaw=${if (streamEndpoint.isBlank()) "-" else streamEndpoint} ${grpcDiagnosticContext()}",
        )
        val observer = object : StreamObserver<ServerMessage> {
            override fun onNext(value: ServerMessage) = onServerMessage(value)
            override fun onError(t: Throwable) {
                RecordingDiagnosticLogger.e(
                    logTag,
                    "event=grpc_stream_error generation=$streamGeneration ${grpcStatusDetail(t)} " +
                        "message=${t.message.orEmpty()} reconnectAttempts=$reconnectAttempts needsReconnect=true ${grpcDiagnosticContext()}",
                    t,
                )
                if (markGrpcTransportEnded(streamGeneration, t)) {
                    this@AsrStreamController.callbacks?.let { activeCallbacks ->
                        try {
                            activeCallbacks.onError(t.message ?: "grpc stream error")
                        } catch (callbackError: Throwable) {
                            RecordingDiagnosticLogger.e(
                                logTag,
                                "event=grpc_callback_failed name=grpc_stream_error " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} " +
                                    "message=${callbackError.message.orEmpty()}",
                                callbackError,
                            )
                        }
                    }
                    this@AsrStreamController.callbacks?.let { activeCallbacks ->
                        try {
                            activeCallbacks.onAbnormalTransportEnd()
                        } catch (endError: Throwable) {
                            RecordingDiagnosticLogger.e(
                                logTag,
                                "event=grpc_callback_failed name=grpc_stream_error_abnormal_end " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} " +
                                    "message=${endError.message.orEmpty()}",
                                endError,
                            )
                        }
                    }
                }
            }

            override fun onCompleted() {
                RecordingDiagnosticLogger.w(
                    logTag,
                    "event=grpc_stream_completed generation=$streamGeneration " +
                        "reconnectAttempts=$reconnectAttempts needsReconnect=true ${grpcDiagnosticContext()}",
                )
                // A server-side completion while recording is still treated as an abnormal end.
                // The synthetic error is what pending waiters receive.
                if (markGrpcTransportEnded(
                        generation = streamGeneration,
                        error = IllegalStateException("grpc stream completed"),
                    )
                ) {
                    this@AsrStreamController.callbacks?.let { activeCallbacks ->
                        try {
                            activeCallbacks.onAbnormalTransportEnd()
                        } catch (endError: Throwable) {
                            RecordingDiagnosticLogger.e(
                                logTag,
                                "event=grpc_callback_failed name=grpc_stream_completed_abnormal_end " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} " +
                                    "message=${endError.message.orEmpty()}",
                                endError,
                            )
                        }
                    }
                }
            }
        }
        // A test hook can supply the transport factory. The log below records whether that fake
        // was used.
        val transportFactory = AsrStreamControllerTestHooks.transportFactory ?: OkHttpRealtimeGrpcTransportFactory
        val openedTransport = transportFactory.openStream(
            host = endpoint.host,
            port = endpoint.port,
            usesTls = endpoint.usesTls,
            metadataInterceptor = buildMetadataInterceptor(),
            responseObserver = observer,
        )
        transport = openedTransport
        outbound = openedTransport.outbound
        RecordingDiagnosticLogger.i(
            logTag,
            "event=grpc_transport_created authority=${endpoint.host}:${endpoint.port} " +
                "tls=${endpoint.usesTls} fake=${AsrStreamControllerTestHooks.transportFactory != null}",
        )
        resetTranscriptStallWatch(reason = "grpc_open")
        RecordingDiagnosticLogger.i(
            logTag,
            "event=grpc_stream_observer_ready outboundPresent=${outbound != null}",
        )
    }

    private fun markGrpcTransportEnded(
        generation: Long,
        error: Throwable,
    ): Boolean {
        // End events from a stream that has since been replaced are ignored.
        if (generation != grpcStreamGeneration) {
            RecordingDiagnosticLogger.i(
                logTag,
                "event=grpc_stream_end_ignored generation=$generation " +
                    "current=$grpcStreamGeneration reason=stale_stream",
            )
            return false
        }
        connected = false
        reconnecting = false
        outbound = null
        val endedTransport = transport
        transport = null
        // Pending waiters are failed with the stream's error so suspended callers resume at once
        // instead of hanging on a stream that will never answer. They are cleared afterwards so
        // the next stream starts with fresh ones.
        streamReady?.completeExceptionally(error)
        resumeReady?.completeExceptionally(error)
        pauseReady?.completeExceptionally(error)
        assetStatusReady?.completeExceptionally(error)
        streamReady = null
        resumeReady = null
        pauseReady = null
        assetStatusReady = null
        sentFrameCache.clear(reason = "grpc_stream_end")
        // Shutdown failures are only logged, because the state above has already been reset and
        // the caller still needs a true result.
        runCatching {
            endedTransport?.shutdownNow()
        }.onFailure { failure ->
            RecordingDiagnosticLogger.w(
                logTag,
                "event=grpc_stream_end_shutdown_failed message=${failure.message.orEmpty()}",
                failure,
            )
        }
        RecordingDiagnosticLogger.w(
            logTag,
            "event=grpc_transport_mark_disconnected generation=$generation " +
                "needsReconnect=true ${grpcStatusDetail(error)} ${grpcDiagnosticContext()}",
        )
        return true
    }

    private fun closeGrpcTransport(sendFinish: Boolean) {
        val hadOutbound = outbound != null
        val hadTransport = transport != null
        // Moving the generation on before shutdown makes the observer of the stream being closed
        // look stale. Errors raised by this intentional shutdown are then ignored rather than
        // treated as a disconnect.
        grpcStreamGeneration += 1L
        // Wrapped so that a failing send or shutdown still lets the references below be cleared.
        runCatching {
            // A finish message needs both ids. Without them the request side is only completed,
            // with no finish.
            if (sendFinish && outbound != null && !recordId.isBlank() && !sessionId.isBlank()) {
                sendFinishMessage(
                    offlineFinished = false,
                    replayUnavailable = false,
                    finishSource = RealtimeFinishSource.USER_STOP,
                    autoFinishReason = RealtimeAutoFinishReason.NONE,
                    businessScope = null,
                )
            } else if (sendFinish) {
                outbound?.onCompleted()
            }
            sentFrameCache.clear(reason = "grpc_close")
            transport?.shutdownNow()
        }.onFailure { failure ->
            RecordingDiagnosticLogger.w(
                logTag,
                "event=grpc_close_failed sendFinish=$sendFinish message=${failure.message.orEmpty()}",
                failure,
            )
        }
        outbound = null
        transport = null
        streamReady = null
        resumeReady = null
        pauseReady = null
        assetStatusReady = null
        if (hadOutbound || hadTransport) {
            RecordingDiagnosticLogger.i(
                logTag,
                "event=grpc_close_complete sendFinish=$sendFinish hadOutbound=$hadOutbound " +
                    "hadTransport=$hadTransport ${grpcDiagnosticContext()}",
            )
        }
    }

    internal fun sendFinishMessage(
        offlineFinished: Boolean,
        replayUnavailable: Boolean,
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        businessScope: RecordingBusinessScope?,
    ): Boolean {
        // Returns false without building a message once the outbound side is gone. A second finish
        // after a successful one therefore returns false.
        val streamObserver = outbound ?: return false
        // Elapsed times assume 200 ms per frame. For example, with 5 frames sent the client
        // elapsed time is derived from 1000 ms, and the last frame started at (5 - 1) * 200 = 800
        // ms.
        val lastSequence = sentFrameSequence()
        val clientElapsedMs = clientElapsedMsForFinish((lastSequence * 200L))
        val message = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId("android_finish_${System.currentTimeMillis()}")
            .setClientTimeMs(System.currentTimeMillis())
            .setFinish(
                FinishRecording.newBuilder()
                    .setLastFrameSequence(lastSequence)
                    .setLastFrameElapsedMs(((lastSequence - 1L) * 200L).coerceAtLeast(0L))
                    .setClientElapsedMs(clientElapsedMs)
                    .setOfflineFinished(offlineFinished)
                    .setLocalFinishedAtMs(System.currentTimeMillis())
                    .setReplayUnavailable(replayUnavailable)
                    .setFinishSource(finishSource.wireValue)
                    .setAutoFinishReason(autoFinishReason.wireValue)
                    .apply {
                        // A business type that is blank after trimming is left unset rather than
                        // sent empty.
                        businessScope?.recordBizType
                            ?.trim()
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { setRecordBizType(it) }
                        // Only positive customer ids are sent. Zero or negative ids leave the
                        // field unset.
                        businessScope?.customerId?.takeIf { it > 0L }?.let { setCustomerId(it) }
                    }
                    .build(),
            )
            .build()
        return try {
            grpcMessageLogger.logClientControlMessage(
                action = "finish_send",
                message = message,
            )
            if (!sendClientMessage(streamObserver, message, action = "finish_send")) {
                throw IllegalStateException("failed to send finish")
            }
            // Completing the request stream under outboundSendLock keeps it from interleaving with
            // another thread's write guarded by the same lock.
            synchronized(outboundSendLock) {
                streamObserver.onCompleted()
            }
            // The outbound side is dropped after completion, so any later send on this stream
            // fails fast instead of writing to a completed observer.
            outbound = null
            connected = false
            true
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.w(
                logTag,
                "event=grpc_finish_send_failed message=${error.message.orEmpty()}",
                error,
            )
            false
        }
    }

}
