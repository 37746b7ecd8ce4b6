package com.bean.client.asr.domain

import android.content.Context
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import io.grpc.Metadata
import io.grpc.stub.StreamObserver
import java.security.MessageDigest
import javax.inject.Inject
import kotlin.math.max
import kotlin.ranges.LongRange
import kotlinx.coroutines.CompletableDeferred
import tellavia.realtime.v1.ClientMessage

class AsrStreamController @Inject constructor(
    private val sessionRepository: SessionRepository,
    @ApplicationContext context: Context
) : RealtimeAsrStream {
    private val appContext = context.applicationContext
    private val clientContextProvider = ClientContextProvider(appContext)
    private val frameStore = RealtimeFrameStore(appContext)
    private val outboundSendLock = Any()
    private var nextSequence = 1L
    private val sha256Digest = MessageDigest.getInstance("SHA-256")
    private var recordId = ""
    private var streamToken = ""
    private var resumeToken = ""
    private var streamEndpoint = ""
    private var deviceId = ""
    private var traceId = ""
    private var currentClientConnectionId = ""
    private var currentResumeAttempt = 0
    private var resumeAsrControlState: RealtimeResumeAsrControlState? = null
    private var callbacks: AsrStreamCallbacks? = null
    private var outbound: StreamObserver<ClientMessage>? = null
    private var transport: RealtimeGrpcTransport? = null
    private var connected = false
    private var reconnecting = false
    private var reconnectAttempts = 0
    private var grpcStreamGeneration = 0L
    private var streamReady: CompletableDeferred<Unit>? = null
    private var resumeReady: CompletableDeferred<ResumeDecision>? = null
    private var pauseReady: CompletableDeferred<Boolean>? = null
    private var assetStatusReady: CompletableDeferred<RealtimeGrpcFinishResult>? = null
    private var finishClientElapsedOverrideMs: Long? = null
    private var resumeOnlySession = false

    private var awaitingReplayBeforeLive = false

    private var sessionId = ""

    /**
     * The server's contiguous ack, clamped to 0 or more.
     */
    private var lastKnownServerAck = 0L

    private var lastDurableSequence = 0L

    /**
     * The higher of ack and durable; it feeds the cache retention floor together with the two
     * watermarks above.
     */
    private var lastServerReceivedSequence = 0L

    private var lastLiveFrameSentSequence = 0L

    private var liveSendHoldUntilElapsedMs = 0L

    private var lastBackpressureSignalAtMs = 0L

    private var lastBackpressureSignalSequence = 0L

    private var lastAckStallReconnectSequence = 0L

    private var zeroTimePartialReplayFenceSequence = 0L

    private var transcriptWatchStartedAtMs = 0L

    private var transcriptWatchBaseReceivedSequence = 0L

    private var transcriptReceivedOnCurrentStream = false

    private var transcriptStallReconnectSent = false

    private var transcriptStallReconnectsForSession = 0

    private val transcriptDispatch = RealtimeTranscriptDispatchTracker(TAG)

    private val grpcMessageLogger = RealtimeGrpcMessageLogger(
        TAG,
        ::traceId,
        RecordingDiagnosticLogger::i,
        { replayUnavailableForFinish },
        { transcriptDispatch.shouldLogPartialServerMessage(it) }
    )

    private val sentFrameCache = RealtimeSentFrameCache(
        tag = TAG,
        maxCacheBytes = MAX_SENT_CACHE_BYTES,
        frameGapWarnInterval = FRAME_SEND_LOG_INTERVAL,
        minimumRetainedSequence = {
            (maxOf(lastKnownServerAck, maxOf(lastDurableSequence, lastServerReceivedSequence)) + 1L)
        }
    )

    private val deferredSendLogger = RealtimeDeferredSendLogger(
        tag = TAG,
        frameBytes = FRAME_BYTES,
        speculativeFrameWindow = DEFERRED_SEND_LOG_INTERVAL_FRAMES,
        summaryFrameInterval = DEFERRED_SEND_LOG_INTERVAL_FRAMES,
        summaryIntervalMs = DEFERRED_SEND_LOG_INTERVAL_MS
    )

    private val replayRecovery = RealtimeReplayRecoveryCoordinator(
        maxSequencesOnce = MAX_REPLAY_SEQUENCES_ONCE,
        requestTimeoutMs = RECOVERY_PENDING_LOG_INTERVAL_MS
    )

    private val finishCoordinator: RealtimeFinishCoordinator by lazy {
        RealtimeFinishCoordinator(
            TAG,
            MAX_RECONNECT_ATTEMPTS,
            RESUME_READY_TIMEOUT_MS,
            ::sendClientMessage,
            object : RealtimeFinishCoordinator.Actions {}
        )
    }

    private val firstCachedSequence: Long
        get() = sentFrameCache.firstSequence

    private val replayUnavailableForFinish: Boolean
        get() = replayRecovery.replayUnavailableForFinish

    private val pendingRecoveryRanges: List<LongRange>
        get() = replayRecovery.pendingRecoveryRanges

    private val replayAttemptedRanges: List<LongRange>
        get() = replayRecovery.replayAttemptedRanges

    override fun updateRealtimeSession(
        recordId: String,
        sessionId: String,
        streamToken: String,
        resumeToken: String,
        streamEndpoint: String,
        contiguousAckSequence: Long,
        lastDurableSequence: Long,
        resumeOnly: Boolean,
        deviceId: String,
        traceId: String
    ) {
        // The server has the higher of ack and durable, never below 0; for example ack=120 and
        // durable=95 give 120.
        val serverReceivedSequence = max(contiguousAckSequence, lastDurableSequence).coerceAtLeast(0L)
        // A new session wipes stored frames; a resume keeps them for replay.
        frameStore.open(recordId, sessionId, clearExisting = !resumeOnly)
        frameStore.setServerWatermarks(contiguousAckSequence, lastDurableSequence)
        val storedLastSequence = frameStore.lastSequence()
        // Read before the fields below are overwritten, so this reflects the previous session's
        // cursor and the frames already stored.
        val previousStoredLastSequence = maxOf(sentFrameSequence(), storedLastSequence)
        // Keep the in-memory cursor and cache only when resuming the same record and session, the
        // local cursor already covers everything the server has, and there is a live stream or
        // cached frames to replay from.
        val keepPcmState = resumeOnly &&
            this.recordId == recordId &&
            this.sessionId == sessionId &&
            previousStoredLastSequence >= serverReceivedSequence &&
            (outbound != null || sentFrameCache.hasFrames())
        this.recordId = recordId
        this.sessionId = sessionId
        this.streamToken = streamToken
        this.resumeToken = resumeToken
        this.streamEndpoint = streamEndpoint
        this.deviceId = deviceId
        this.traceId = traceId
        // Negative watermarks from the server are clamped to 0.
        lastKnownServerAck = contiguousAckSequence.coerceAtLeast(0L)
        this.lastDurableSequence = lastDurableSequence.coerceAtLeast(0L)
        lastServerReceivedSequence = serverReceivedSequence
        // Each session update gives a fresh budget of transcript-stall reconnects.
        transcriptStallReconnectsForSession = 0
        if (!resumeOnly) {
            finishClientElapsedOverrideMs = null
            resumeAsrControlState = null
        }
        // Replay may start at the oldest stored frame or just past what the server has, whichever
        // is lower, never below 1. A store starting at 40 with the server at 120 gives 40.
        sentFrameCache.firstSequence =
            minOf(frameStore.firstSequence(), (serverReceivedSequence + 1L).coerceAtLeast(1L)).coerceAtLeast(1L)
        if (!keepPcmState) {
            // A fresh cursor follows the stored frames. With the first cached frame at 40 and the
            // last stored at 130, the next frame is 131.
            nextSequence = maxOf(firstCachedSequence, storedLastSequence + 1L)
        } else {
            // When resuming, the cursor only moves forward, so frames already handed out keep
            // their sequence numbers.
            nextSequence = maxOf(nextSequence, maxOf(storedLastSequence + 1L, firstCachedSequence))
        }
        resumeOnlySession = resumeOnly
        grpcMessageLogger.resetServerMessageCount()
        zeroTimePartialReplayFenceSequence = 0L
        lastAckStallReconnectSequence = 0L
        // keepPcmState keeps the in-memory cursor and cache.
        lastLiveFrameSentSequence = if (keepPcmState) {
            // Never moves backwards on a kept resume; otherwise it restarts at what the server
            // has.
            maxOf(lastLiveFrameSentSequence, serverReceivedSequence)
        } else {
            serverReceivedSequence
        }
        liveSendHoldUntilElapsedMs = 0L
        lastBackpressureSignalAtMs = 0L
        lastBackpressureSignalSequence = 0L
        transcriptDispatch.resetPartialDispatchState("session_update")
        replayRecovery.reset()
        finishClientElapsedOverrideMs = null
        reconnecting = false
        awaitingReplayBeforeLive = false
        // Drop ack/ready waits left behind by the previous session.
        streamReady = null
        resumeReady = null
        pauseReady = null
        assetStatusReady = null
        currentClientConnectionId = ""
        currentResumeAttempt = 0
        resumeAsrControlState = null
        deferredSendLogger.clear()
        transcriptDispatch.clearTranscriptLogState()
        // Resuming the same session keeps the rolling PCM cache for replay.
        if (!keepPcmState) {
            sentFrameCache.clear()
        }
        // Only the last 8 characters of ids are written to the log.
        RecordingDiagnosticLogger.i(
            TAG,
            "event=session_update traceId=${traceId.ifBlank { "-" }} " +
                "recordId=${recordId.takeLast(8)} " +
                "sessionId=${sessionId.takeLast(8)} " +
                "endpoint=${streamEndpoint.ifBlank { "-" }} " +
                "mode=pcm " +
                "firstSeq=$firstCachedSequence ack=$lastKnownServerAck durable=$lastDurableSequence " +
                "resumeOnly=$resumeOnly keepPcmState=$keepPcmState localSeq=$previousStoredLastSequence " +
                "storedSeq=$storedLastSequence storeBytes=${frameStore.payloadBytes()} deviceId=${deviceId.ifBlank { "-" }}"
        )
    }

/**
 * Unlike a session update, this always drops the PCM cache and closes the frame store.
 */
override fun clearRealtimeSession() {
        recordId = ""
        sessionId = ""
        streamToken = ""
        resumeToken = ""
        streamEndpoint = ""
        deviceId = ""
        traceId = ""
        lastKnownServerAck = 0L
        lastDurableSequence = 0L
        lastServerReceivedSequence = 0L
        transcriptWatchStartedAtMs = 0L
        transcriptWatchBaseReceivedSequence = 0L
        transcriptReceivedOnCurrentStream = false
        transcriptStallReconnectSent = false
        transcriptStallReconnectsForSession = 0
        sentFrameCache.firstSequence = 1L
        resumeOnlySession = false
        nextSequence = 1L
        grpcMessageLogger.resetServerMessageCount()
        zeroTimePartialReplayFenceSequence = 0L
        lastAckStallReconnectSequence = 0L
        lastLiveFrameSentSequence = 0L
        liveSendHoldUntilElapsedMs = 0L
        lastBackpressureSignalAtMs = 0L
        lastBackpressureSignalSequence = 0L
        transcriptDispatch.resetPartialDispatchState("session_clear")
        replayRecovery.reset()
        reconnecting = false
        awaitingReplayBeforeLive = false
        // Drop ack/ready waits so the next session starts with fresh state.
        streamReady = null
        resumeReady = null
        pauseReady = null
        assetStatusReady = null
        currentClientConnectionId = ""
        currentResumeAttempt = 0
        resumeAsrControlState = null
        deferredSendLogger.clear()
        transcriptDispatch.clearTranscriptLogState()
        sentFrameCache.clear()
        frameStore.close()
        RecordingDiagnosticLogger.i(TAG, "event=session_clear mode=pcm")
    }

/**
 * Highest sequence either handed out or stored; 0 before any frame.
 */
override fun sentFrameSequence(): Long = max((nextSequence - 1L).coerceAtLeast(0L), frameStore.lastSequence())

override fun updateResumeAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long
    ) {
        // BACKGROUND_POLICY is recorded as BACKGROUND, and a blank reason becomes UNKNOWN.
        val normalizedReason = if (reason == "BACKGROUND_POLICY") {
            "BACKGROUND"
        } else {
            reason.ifBlank { "UNKNOWN" }
        }
        // Stopping a preview is recorded as OFF rather than PREVIEW.
        val normalizedMode = if (action == RealtimeAsrControlAction.STOP && mode == RealtimeAsrControlMode.PREVIEW) {
            RealtimeAsrControlMode.OFF
        } else {
            mode
        }
        // The elapsed time is clamped to 0 or more.
        resumeAsrControlState = RealtimeResumeAsrControlState(
            action = action,
            mode = normalizedMode,
            reason = normalizedReason,
            clientElapsedMs = clientElapsedMs.coerceAtLeast(0L)
        )
    }

/**
 * Opening without clearing switches the frame store to this record and session as a side effect.
 */
override fun hasReplayableFrames(recordId: String, sessionId: String, atLeastSequence: Long): Boolean {
        frameStore.open(recordId, sessionId, clearExisting = false)
        if (!frameStore.hasFrames(recordId, sessionId)) return false
        // A non-positive threshold means any stored frame is enough.
        if (atLeastSequence <= 0L) return true
        return frameStore.lastSequence() >= atLeastSequence
    }

override fun hasStream(): Boolean = outbound != null

override fun isConnected(): Boolean = connected

    private companion object {
        /**
         * 450 frames of 200 ms is 90 s of audio.
         */
        const val ACK_STALL_RECONNECT_FRAME_GAP = 450L
        const val ASSET_STATUS_TIMEOUT_MS = 8000L
        const val AUDIO_CODEC_TAG = "PCM_S16LE"
        const val BACKPRESSURE_SIGNAL_MIN_INTERVAL_MS = 1000L
        const val BITS_PER_SAMPLE = 16
        const val CHANNELS = 1
        const val CLIENT_BACKPRESSURE_RETRY_MS = 750L
        const val DEFAULT_BACKPRESSURE_RETRY_MS = 1000L
        const val DEFERRED_SEND_LOG_INTERVAL_FRAMES = 50L
        const val DEFERRED_SEND_LOG_INTERVAL_MS = 5000L
        /**
         * 200 ms of 16 kHz mono 16-bit audio: 3200 samples × 2 bytes = 6400 bytes.
         */
        const val FRAME_BYTES = 6400L
        const val FRAME_DURATION_MS = 200L
        const val FRAME_INDEX_VERSION = 1L
        const val FRAME_SEND_LOG_INTERVAL = 50L
        /**
         * 150 frames of 200 ms is 30 s of audio.
         */
        const val LIVE_PENDING_BACKPRESSURE_FRAME_GAP = 150L
        const val MAX_BACKPRESSURE_RETRY_MS = 10000L
        const val MAX_RECONNECT_ATTEMPTS = 3
        const val MAX_RECONNECT_DELAY_MS = 6400L
        /**
         * 2000 frames of 200 ms is 400 s of audio.
         */
        const val MAX_REPLAY_SEQUENCES_ONCE = 2000
        /**
         * About 81 frames of 6400 bytes, roughly 16 s of audio.
         */
        const val MAX_SENT_CACHE_BYTES = 524288L
        const val MIN_BACKPRESSURE_RETRY_MS = 250L
        const val PAUSE_ACCEPTED_TIMEOUT_MS = 5000L
        const val RECONNECT_DELAY_MS = 800L
        const val RECOVERY_PENDING_LOG_INTERVAL_MS = 10000L
        const val RESUME_READY_TIMEOUT_MS = 8000L
        const val SAMPLE_RATE = 16000
        const val START_READY_TIMEOUT_MS = 5000L
        const val TAG = "AsrStreamController"
        const val TRANSCRIPT_STALL_MAX_RECONNECTS = 3
        /**
         * 60 frames of 200 ms is 12 s, matching TRANSCRIPT_STALL_MIN_ELAPSED_MS.
         */
        const val TRANSCRIPT_STALL_MIN_ACCEPTED_FRAMES = 60L
        const val TRANSCRIPT_STALL_MIN_ELAPSED_MS = 12000L

        /**
         * gRPC metadata key names must be lowercase ASCII.
         */
        val AUTH_HEADER: Metadata.Key<String> =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)
        val USER_ID_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-user-id", Metadata.ASCII_STRING_MARSHALLER)
        val ROLE_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-role", Metadata.ASCII_STRING_MARSHALLER)
        val TERMINAL_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-terminal", Metadata.ASCII_STRING_MARSHALLER)
        val CLIENT_TYPE_HEADER: Metadata.Key<String> =
            Metadata.Key.of("client-type", Metadata.ASCII_STRING_MARSHALLER)
    }
}
