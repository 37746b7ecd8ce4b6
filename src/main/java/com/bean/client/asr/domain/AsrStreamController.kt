/*
 * Streams fixed-size PCM frames to a realtime gateway over one bidirectional gRPC stream. Each
 * frame is first written to a local frame store by sequence number, so gaps can be replayed and
 * unsent frames uploaded later. updateRealtimeSession loads credentials and server watermarks.
 * connect opens the stream with a start or resume handshake, sendAudio feeds live frames, and
 * onServerMessage applies acks, durability, backpressure, transcripts and resume decisions. A
 * reconnect reopens the stream, waits for the server's resume decision, replays missing frames,
 * then uploads the local-only backlog. Caller threads and the gRPC observer share this state, and
 * a generation counter makes end events from replaced streams harmless.
 */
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
import java.io.File
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import com.google.protobuf.UnsafeByteOperations
import tellavia.realtime.v1.AudioFrame
import tellavia.realtime.v1.FrameKind
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RecordingBusinessScope
import tellavia.realtime.v1.FinishRecording
import tellavia.realtime.v1.ServerMessage
import com.bean.client.asr.api.AsrTranscriptUpdate
import android.os.Build
import android.os.SystemClock
import tellavia.realtime.v1.SequenceRange
import com.bean.client.data.remote.AuthTokenHolder
import io.grpc.ClientInterceptor
import io.grpc.stub.MetadataUtils
import java.util.Locale
import java.util.UUID
import org.json.JSONObject
import tellavia.realtime.v1.ErrorMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tellavia.realtime.v1.ReplayBegin
import tellavia.realtime.v1.ReplayEnd
import tellavia.realtime.v1.ReplayUnavailable
import kotlin.math.min
import io.grpc.Status
import tellavia.realtime.v1.AssetStatus

/**
 * Holds the state of one recording session at a time. The session string fields stay empty until
 * updateRealtimeSession fills them. connect throws while the record id, session id, resume token
 * or endpoint is blank, or while the stream token is blank on a session that is not resume-only.
 */
class AsrStreamController @Inject constructor(
    private val sessionRepository: SessionRepository,
    @ApplicationContext context: Context
) : RealtimeAsrStream {
    /**
     * Stores the application context instead of the injected one, so the frame store, the client
     * context provider and the environment lookup in openGrpcStream hold no shorter-lived context.
     */
    private val appContext = context.applicationContext
    private val clientContextProvider = ClientContextProvider(appContext)
    /**
     * Disk-backed frame log keyed by sequence. Every live or staged frame is appended here before
     * any send. Replays, local-only uploads, resume messages and localPcmFile all read from it.
     * updateRealtimeSession reopens it, and close or clearRealtimeSession closes it.
     */
    private val frameStore = RealtimeFrameStore(appContext)
    /**
     * Guards every onNext and onCompleted call on the outbound observer. A gRPC StreamObserver
     * must not be called from several threads at once, and live frames, replays triggered on the
     * observer thread and control messages can be sent from different threads.
     */
    private val outboundSendLock = Any()
    /**
     * Sequence the next frame will take, shared by live sends and local staging. It starts at 1
     * and advances by one only once the frame is in the frame store. updateRealtimeSession
     * rebuilds it from the store. Sequence n is stamped at (n - 1) * 200 ms of recording.
     */
    private var nextSequence = 1L
    /**
     * One digest instance shared by all callers. sha256Hex locks on it and resets it before each
     * digest, because MessageDigest keeps internal state between calls.
     */
    private val sha256Digest = MessageDigest.getInstance("SHA-256")
    private var recordId = ""
    private var streamToken = ""
    private var resumeToken = ""
    private var streamEndpoint = ""
    private var deviceId = ""
    private var traceId = ""
    private var currentClientConnectionId = ""
    private var currentResumeAttempt = 0
    /**
     * Last ASR control state recorded by updateResumeAsrControl, embedded in every resume message.
     * It survives a resume-only session update but is dropped on a fresh session update and on
     * clearRealtimeSession.
     */
    private var resumeAsrControlState: RealtimeResumeAsrControlState? = null
    internal var callbacks: AsrStreamCallbacks? = null
    internal var outbound: StreamObserver<ClientMessage>? = null
    private var transport: RealtimeGrpcTransport? = null
    /**
     * Set true by markStreamHealthy whenever the server sends a healthy message. It is set false
     * when the transport ends, on close, before a reconnect, after a finish and after a failed
     * live send. The client-backpressure gate, both stall checks, pauseStream and the ASR control
     * policy read it.
     */
    internal var connected = false
    /**
     * True from the start of a resume handshake until it succeeds or fails. While it is set,
     * sendAudio stages frames locally instead of sending them, zero-time partials go to the ghost
     * callback, and both stall checks return early.
     */
    internal var reconnecting = false
    /**
     * Counts reconnects made since the stream was last healthy. reconnect increments it before
     * checking the budget, and markStreamHealthy or resetReconnectBudget put it back to 0.
     */
    internal var reconnectAttempts = 0
    /**
     * Identifies the current gRPC stream. openGrpcStream increments it and each observer captures
     * its own value. closeGrpcTransport also increments it, so an error or completion that a
     * closed stream reports afterwards fails the check in markGrpcTransportEnded and changes no
     * state.
     */
    private var grpcStreamGeneration = 0L
    /**
     * Pending waits, each completed by a server message. READY completes streamReady.
     * resume_accepted, replay_required or backpressure complete resumeReady. pause_accepted
     * completes pauseReady, and asset_status completes assetStatusReady. A transport end fails all
     * four. Session updates, clears and closeGrpcTransport drop them without completing them.
     */
    private var streamReady: CompletableDeferred<Unit>? = null
    private var resumeReady: CompletableDeferred<ResumeDecision>? = null
    private var pauseReady: CompletableDeferred<Boolean>? = null
    internal var assetStatusReady: CompletableDeferred<RealtimeGrpcFinishResult>? = null
    /**
     * Client elapsed time supplied for the finish message. When it is null, sentFrameSequence() *
     * 200 ms is used. clientElapsedMsForFinish returns the larger of this override and that
     * default.
     */
    private var finishClientElapsedOverrideMs: Long? = null
    /**
     * True when the session was set up with resumeOnly. connect then sends a resume request
     * instead of a start message and does not require a stream token.
     */
    private var resumeOnlySession = false

    /**
     * Set while missing ranges must be replayed before any new audio goes live. While it is set,
     * sendAudio stages frames locally and uploadLocalOnlyFramesAfter returns false without
     * sending. A completed or deferred replay clears it, as does a session update or clear.
     */
    private var awaitingReplayBeforeLive = false

    private var sessionId = ""

    /**
     * Highest contiguous ack from the server. Only applyAck raises it, and only when the reported
     * sequence is positive. The ack is passed to the sent-frame cache and to frameStore.markUpTo
     * as ACKED.
     */
    private var lastKnownServerAck = 0L

    /**
     * Highest durable sequence the server reported. Only applyDurable raises it, and the
     * sent-frame cache is trimmed to it.
     */
    private var lastDurableSequence = 0L

    /**
     * Highest sequence the server is known to hold. It is taken from contiguous acks, durable
     * sequences or the top of any valid received or durable range. It can be ahead of
     * lastKnownServerAck when the ranges have gaps.
     */
    private var lastServerReceivedSequence = 0L

    /**
     * Highest sequence sent as FRAME_KIND_LIVE, either by sendAudio or by a local-only upload.
     * livePendingFrameCount measures the in-flight gap from it, and hasLocalOnlyBacklogAfter looks
     * for staged frames beyond it.
     */
    private var lastLiveFrameSentSequence = 0L

    /**
     * SystemClock.elapsedRealtime() time until which live sends are held and frames are only
     * staged. signalBackpressure only moves it later. applyAck resets it to 0 once fewer than 150
     * frames are pending.
     */
    private var liveSendHoldUntilElapsedMs = 0L

    /**
     * Time and sequence of the last backpressure signal that was logged and reported.
     * signalBackpressure uses both to suppress repeats that are close in time and in sequence.
     */
    private var lastBackpressureSignalAtMs = 0L

    private var lastBackpressureSignalSequence = 0L

    /**
     * Sequence at which the last ack-stall reconnect was requested, or 0 when none was. Any
     * positive ack resets it, so the cooldown only applies while acks stay stalled.
     */
    private var lastAckStallReconnectSequence = 0L

    /**
     * Highest sequence replayed or about to be replayed, or 0 when unarmed. Until the contiguous
     * ack passes it, zero-time partials are routed as ghosts. A final transcript or an ack beyond
     * it clears it.
     */
    private var zeroTimePartialReplayFenceSequence = 0L

    /**
     * Transcript stall watch, reset on each new stream. It records when the watch started, the
     * received watermark at that time, whether any transcript has arrived since, and whether a
     * stall reconnect was already requested on this stream. transcriptStallReconnectsForSession
     * counts requests across streams and resets only on session update or clear.
     */
    private var transcriptWatchStartedAtMs = 0L

    private var transcriptWatchBaseReceivedSequence = 0L

    private var transcriptReceivedOnCurrentStream = false

    private var transcriptStallReconnectSent = false

    private var transcriptStallReconnectsForSession = 0

    /**
     * Decides whether a partial transcript is dispatched and logs transcript changes. Its partial
     * state is reset on session update, clear, resume-only connect and each resume attempt.
     */
    private val transcriptDispatch = RealtimeTranscriptDispatchTracker(TAG)

    private val logTag = TAG

    /**
     * The lambdas are evaluated each time the logger runs, so log lines show the current
     * diagnostic context and replay-unavailable flag rather than the values at construction.
     */
    private val grpcMessageLogger = RealtimeGrpcMessageLogger(
        TAG,
        ::grpcDiagnosticContext,
        ::formatRanges,
        { replayUnavailableForFinish },
        { transcriptDispatch.shouldLogPartialServerMessage(it) }
    )

    /**
     * Tracks the byte size and upload state of recently sent frames within MAX_SENT_CACHE_BYTES.
     * firstSequenceFallback is one past the highest server watermark: with ack 40, durable 35 and
     * received 42 it gives 43.
     */
    private val sentFrameCache = RealtimeSentFrameCache(
        logTag = TAG,
        maxBytes = MAX_SENT_CACHE_BYTES,
        frameSendLogInterval = FRAME_SEND_LOG_INTERVAL,
        firstSequenceFallback = {
            (maxOf(lastKnownServerAck, maxOf(lastDurableSequence, lastServerReceivedSequence)) + 1L)
        }
    )

    private val deferredSendLogger = RealtimeDeferredSendLogger(
        logTag = TAG,
        frameBytes = FRAME_BYTES,
        frameSendLogInterval = DEFERRED_SEND_LOG_INTERVAL_FRAMES,
        deferredSendLogIntervalFrames = DEFERRED_SEND_LOG_INTERVAL_FRAMES,
        deferredSendLogIntervalMs = DEFERRED_SEND_LOG_INTERVAL_MS
    )

    /**
     * Keeps the pending recovery ranges, the ranges already attempted and the replay-unavailable
     * flag that finish reads. It is reset on each session update and clear.
     */
    private val replayRecovery = RealtimeReplayRecoveryCoordinator(
        maxReplaySequences = MAX_REPLAY_SEQUENCES_ONCE,
        recoveryPendingLogIntervalMs = RECOVERY_PENDING_LOG_INTERVAL_MS
    )

    /**
     * Created on first use, which is the first finishGrpc call. It receives this controller
     * through FinishCoordinatorActions, together with the reconnect budget, the resume wait and
     * the reconnect delay function.
     */
    private val finishCoordinator: RealtimeFinishCoordinator by lazy {
        RealtimeFinishCoordinator(
            TAG,
            MAX_RECONNECT_ATTEMPTS,
            RESUME_READY_TIMEOUT_MS,
            ::reconnectDelayMs,
            FinishCoordinatorActions(this)
        )
    }

    private val firstCachedSequence: Long
        get() = sentFrameCache.firstSequence

    internal val replayUnavailableForFinish: Boolean
        get() = replayRecovery.replayUnavailableForFinish

    private val pendingRecoveryRanges: List<LongRange>
        get() = replayRecovery.pendingRecoveryRanges

    private val replayAttemptedRanges: List<LongRange>
        get() = replayRecovery.replayAttemptedRanges

    /**
     * Loads a session's credentials and server watermarks and rebuilds the sequence cursor from
     * the frame store. A resume-only update keeps the in-memory cursor and sent-frame cache when
     * it is for the same record and session, its local sequence is not behind the server, and it
     * still has a stream or cached frames. Every other update resets them. Either way, all pending
     * waits, replay state and backpressure holds are dropped, and connect must follow to open a
     * stream.
     */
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
        // The server's known position is the larger of its two watermarks and never below 0. For
        // ack 120 and durable 100 it is 120.
        val serverReceivedSequence = max(contiguousAckSequence, lastDurableSequence).coerceAtLeast(0L)
        // A fresh session (not resumeOnly) opens the store with reset, so frames from an earlier
        // attempt are not reused. Resuming keeps them for replay.
        frameStore.open(recordId, sessionId, reset = !resumeOnly)
        frameStore.setServerWatermarks(contiguousAckSequence, lastDurableSequence)
        val storedLastSequence = frameStore.lastSequence()
        // Combines the in-memory cursor and the store before the fields are overwritten, so the
        // keep check sees what this instance had already numbered.
        val previousStoredLastSequence = maxOf(sentFrameSequence(), storedLastSequence)
        // Example: a resume for the same record and session with local sequence 300, server at 250
        // and a live outbound keeps state. If the server reports 310, or the record id changed,
        // state is not kept.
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
        lastKnownServerAck = contiguousAckSequence.coerceAtLeast(0L)
        this.lastDurableSequence = lastDurableSequence.coerceAtLeast(0L)
        lastServerReceivedSequence = serverReceivedSequence
        transcriptStallReconnectsForSession = 0
        if (!resumeOnly) {
            finishClientElapsedOverrideMs = null
            resumeAsrControlState = null
        }
        // The cache starts at the store's first frame or one past the server position, whichever
        // is lower, and at least 1. A store starting at 1 with the server at 40 gives 1. A store
        // starting at 61 with the server at 40 gives 41.
        sentFrameCache.firstSequence =
            minOf(frameStore.firstSequence(), (serverReceivedSequence + 1L).coerceAtLeast(1L)).coerceAtLeast(1L)
        // Without kept state, the cursor resumes right after the last stored frame: a store ending
        // at 300 gives 301. A store reporting 0 with the server at 40 gives 41. With kept state
        // the cursor only moves forward, so sequences already handed out in memory are not reused.
        if (!keepPcmState) {
            nextSequence = maxOf(firstCachedSequence, storedLastSequence + 1L)
        } else {
            nextSequence = maxOf(nextSequence, maxOf(storedLastSequence + 1L, firstCachedSequence))
        }
        resumeOnlySession = resumeOnly
        grpcMessageLogger.resetServerMessageCount()
        zeroTimePartialReplayFenceSequence = 0L
        lastAckStallReconnectSequence = 0L
        // keepPcmState keeps the in-memory cursor and cache.
        lastLiveFrameSentSequence = if (keepPcmState) {
            maxOf(lastLiveFrameSentSequence, serverReceivedSequence)
        } else {
            serverReceivedSequence
        }
        liveSendHoldUntilElapsedMs = 0L
        lastBackpressureSignalAtMs = 0L
        lastBackpressureSignalSequence = 0L
        transcriptDispatch.resetPartialDispatchState("session_update")
        replayRecovery.reset()
        // connect sets reconnecting again for a resume-only session, so clearing it here only
        // affects calls made before connect.
        reconnecting = false
        awaitingReplayBeforeLive = false
        // Drop ack/ready waits left behind by the previous session.
        streamReady = null
        resumeReady = null
        pauseReady = null
        assetStatusReady = null
        currentClientConnectionId = ""
        currentResumeAttempt = 0
        deferredSendLogger.clear()
        transcriptDispatch.clearTranscriptLogState()
        // Resuming the same session keeps the rolling PCM cache for replay.
        if (!keepPcmState) {
            sentFrameCache.clear()
        }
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
 * Forgets the session entirely. Credentials, watermarks, stall counters, holds, replay state and
 * pending waits return to their initial values. The cursor restarts at 1, the sent-frame cache is
 * emptied and the frame store is closed. The gRPC transport is left as it is.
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
 * Highest sequence numbered so far: the larger of nextSequence - 1 (at least 0) and the store's
 * last sequence. With nextSequence 11 and the store ending at 12 it returns 12.
 */
override fun sentFrameSequence(): Long = max((nextSequence - 1L).coerceAtLeast(0L), frameStore.lastSequence())

/**
 * Records the ASR control state that the next resume message carries, without sending anything.
 * BACKGROUND_POLICY is stored as BACKGROUND and a blank reason as UNKNOWN. STOP with PREVIEW is
 * stored as OFF, and a negative elapsed time becomes 0. Each call replaces the previous state.
 */
override fun updateResumeAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long
    ) {
        val normalizedReason = if (reason == "BACKGROUND_POLICY") {
            "BACKGROUND"
        } else {
            reason.ifBlank { "UNKNOWN" }
        }
        val normalizedMode = if (action == RealtimeAsrControlAction.STOP && mode == RealtimeAsrControlMode.PREVIEW) {
            RealtimeAsrControlMode.OFF
        } else {
            mode
        }
        resumeAsrControlState = RealtimeResumeAsrControlState(
            action = action,
            mode = normalizedMode,
            reason = normalizedReason,
            clientElapsedMs = clientElapsedMs.coerceAtLeast(0L)
        )
    }

/**
 * Opens the store for the given record and session without reset, then reports whether it holds
 * frames. With atLeastSequence 0 or below, any frame is enough; otherwise the last stored sequence
 * must reach it. As a side effect, the shared frameStore is now open for that record and session.
 */
override fun hasReplayableFrames(recordId: String, sessionId: String, atLeastSequence: Long): Boolean {
        frameStore.open(recordId, sessionId, reset = false)
        if (!frameStore.hasFrames(recordId, sessionId)) return false
        if (atLeastSequence <= 0L) return true
        return frameStore.lastSequence() >= atLeastSequence
    }

override fun hasStream(): Boolean = outbound != null

override fun isConnected(): Boolean = connected

    private companion object {
        const val ACK_STALL_RECONNECT_FRAME_GAP = 450L
        const val ASSET_STATUS_TIMEOUT_MS = 8000L
        const val AUDIO_CODEC_TAG = "PCM_S16LE"
        /**
         * Backpressure signals that come less than this long after the previous one and fewer than
         * BACKPRESSURE_SIGNAL_MIN_SEQUENCE_WINDOW sequences later are not logged or reported
         * again.
         */
        const val BACKPRESSURE_SIGNAL_MIN_INTERVAL_MS = 1000L
        const val BITS_PER_SAMPLE = 16
        const val CHANNELS = 1
        /**
         * Hold applied when the client itself sees too many unconfirmed live frames.
         */
        const val CLIENT_BACKPRESSURE_RETRY_MS = 750L
        /**
         * Hold used for a server backpressure message without a positive retryAfterMs, and for
         * backpressure errors.
         */
        const val DEFAULT_BACKPRESSURE_RETRY_MS = 1000L
        const val DEFERRED_SEND_LOG_INTERVAL_FRAMES = 50L
        const val DEFERRED_SEND_LOG_INTERVAL_MS = 5000L
        const val FRAME_BYTES = 6400L
        /**
         * Each frame covers 200 ms. Sequence n is stamped at (n - 1) * 200 ms, and the default
         * finish elapsed time is lastSequence * 200 ms.
         */
        const val FRAME_DURATION_MS = 200L
        const val FRAME_INDEX_VERSION = 1L
        const val FRAME_SEND_LOG_INTERVAL = 50L
        const val LIVE_PENDING_BACKPRESSURE_FRAME_GAP = 150L
        /**
         * Every backpressure hold is clamped into the range MIN_BACKPRESSURE_RETRY_MS to
         * MAX_BACKPRESSURE_RETRY_MS.
         */
        const val MAX_BACKPRESSURE_RETRY_MS = 10000L
        /**
         * Reconnect budget: reconnect rejects the fourth attempt made since the stream was last
         * healthy.
         */
        const val MAX_RECONNECT_ATTEMPTS = 3
        const val MAX_RECONNECT_DELAY_MS = 6400L
        const val MAX_REPLAY_SEQUENCES_ONCE = 2000
        const val MAX_SENT_CACHE_BYTES = 524288L
        const val MIN_BACKPRESSURE_RETRY_MS = 250L
        const val PAUSE_ACCEPTED_TIMEOUT_MS = 5000L
        /**
         * Base reconnect delay, doubled per attempt with at most three doublings and capped at
         * MAX_RECONNECT_DELAY_MS. See reconnectDelayMs.
         */
        const val RECONNECT_DELAY_MS = 800L
        const val RECOVERY_PENDING_LOG_INTERVAL_MS = 10000L
        const val RESUME_READY_TIMEOUT_MS = 8000L
        const val SAMPLE_RATE = 16000
        const val START_READY_TIMEOUT_MS = 5000L
        const val TAG = "AsrStreamController"
        const val TRANSCRIPT_STALL_MAX_RECONNECTS = 3
        /**
         * A transcript stall needs at least this many frames accepted by the server since the
         * watch started.
         */
        const val TRANSCRIPT_STALL_MIN_ACCEPTED_FRAMES = 60L
        const val TRANSCRIPT_STALL_MIN_ELAPSED_MS = 12000L

        /**
         * Headers attached by buildMetadataInterceptor to every stream it opens. The authorization
         * header is added only when a token is present, and the user id header only when a user id
         * exists.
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
        /**
         * How long connect waits for READY after start, and for the resume decision, before
         * closing the transport and throwing.
         */
        private const val STREAM_READY_TIMEOUT_MS = 5000L
        private const val RESUME_TIMEOUT_MS = 8000L
        /**
         * Expected live frame size. sendAudio only logs a mismatch and still processes frames of
         * other sizes.
         */
        private const val PAYLOAD_BYTES_PER_FRAME = 6400
        /**
         * sendAudio stages instead of sending while at least this many live frames are past the
         * server's position.
         */
        private const val LIVE_PENDING_FRAME_THRESHOLD = 150L
        private const val PAUSE_ACK_TIMEOUT_MS = 5_000L
        private const val LIVE_FRAME_APPROX_BYTES = 6_400L
        /**
         * applyAck lifts the send hold only once the pending gap falls below this.
         */
        private const val LIVE_SEND_RESUME_PENDING_FRAMES = 150L
        private const val BACKPRESSURE_SIGNAL_MIN_SEQUENCE_WINDOW = 150L
        /**
         * Pending gap that requests an ack-stall reconnect, and the minimum sequence distance
         * between two such requests while acks stay stalled.
         */
        private const val ACK_STALL_RECONNECT_PENDING_FRAMES = 450L
        private const val ACK_STALL_RECONNECT_COOLDOWN_FRAMES = 450L
        /**
         * A stream with no transcript after this long, and with
         * TRANSCRIPT_STALL_MIN_ACCEPTED_FRAMES accepted, is reconnected. This happens at most
         * TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION times per session.
         */
        private const val TRANSCRIPT_STALL_RECONNECT_MS = 12_000L
        private const val TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION = 3
        /**
         * Step for watermark logging. An increase is logged when the new value is a multiple of
         * this, jumps by at least this, or is 3 or less.
         */
        const val MAX_FRAMES_PER_ASR_ACK = 50L
        /**
         * Number of live frames allowed in flight. Local-only uploads fill only the free part of
         * this window.
         */
        const val LIVE_TRANSPORT_WINDOW = 150L
        const val MAX_REPLAY_FRAMES_PER_ATTEMPT = 2000
        // Upper bound on frames replayed for one resume decision
        private const val REPLAY_MAX_FRAME_COUNT = 2000
        /**
         * Hold requested when a local-only upload finds the live window full.
         */
        private const val RECOVERY_DELAY_MS = 750L
        /**
         * Cap on the frames expanded or replayed for one missing-range request. Larger requests
         * are deferred to finish or recovery.
         */
        private const val MAX_REPLAY_FRAMES = 2000
    }

    /**
     * Reports replay unavailable through replayRecovery, passing whether staged local-only frames
     * exist beyond the last live send.
     */
    override fun hasReplayUnavailable(): Boolean {
        return replayRecovery.hasReplayUnavailable(hasLocalOnlyBacklogAfter(lastLiveFrameSentSequence))
    }

    /**
     * Marks replay unavailable for finish. It logs only when markReplayUnavailable returns true,
     * and spaces in the reason become underscores.
     */
    override fun markReplayUnavailableForFinish(reason: String) {
        if (!replayRecovery.markReplayUnavailable()) return
        RecordingDiagnosticLogger.w(
            TAG,
            "event=replay_unavailable_marked reason=${reason.replace(' ', '_')} ${grpcDiagnosticContext()}",
        )
    }

    /**
     * Stores the finish elapsed override, clamped at 0, or clears it with null. The log shows -1
     * when cleared.
     */
    override fun overrideClientElapsedForFinish(clientElapsedMs: Long?) {
        finishClientElapsedOverrideMs = clientElapsedMs?.coerceAtLeast(0L)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=finish_client_elapsed_override valueMs=${finishClientElapsedOverrideMs ?: -1} ${grpcDiagnosticContext()}",
        )
    }

    /**
     * Returns the override when it is set, but never less than the clamped default. An override of
     * 50000 with a default of 60000 returns 60000 and logs the coercion. An override of 70000
     * returns 70000. Without an override, the default is returned, with negatives clamped to 0.
     */
    override fun clientElapsedMsForFinish(defaultMs: Long): Long {
        val safeDefault = defaultMs.coerceAtLeast(0L)
        val override = finishClientElapsedOverrideMs ?: return safeDefault
        val effective = maxOf(override, safeDefault)
        if (effective != override) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=finish_client_elapsed_override_coerced overrideMs=$override defaultMs=$safeDefault resolvedMs=$effective ${grpcDiagnosticContext()}",
            )
        }
        return effective
    }

    /**
     * Flushes pending writes before handing out the payload file, so readers see every appended
     * frame.
     */
    override fun localPcmFile(): File? {
        frameStore.flush()
        return frameStore.payloadFile()
    }

    /**
     * Gives the caller a fresh reconnect budget, logging only if attempts had been used.
     */
    override fun resetReconnectBudget() {
        val previous = reconnectAttempts
        reconnectAttempts = 0
        if (previous > 0) {
            RecordingDiagnosticLogger.i(TAG, "event=reconnect_budget_reset previous=$previous")
        }
    }

    override fun reconnectAttemptsExceeded(): Boolean {
        return reconnectAttempts >= MAX_RECONNECT_ATTEMPTS
    }

    /**
     * Opens a stream for the prepared session. A normal session sends start and waits up to 5 s
     * for READY. A resume-only session sends resume attempt 1 and waits up to 8 s for the
     * decision. It then honours retryAfterMs, replays and uploads the backlog on the IO
     * dispatcher, and only then clears reconnecting. Send failures and timeouts close the
     * transport and throw IllegalStateException. A wait failed by a transport end or server error
     * propagates that exception unchanged.
     */
    override suspend fun connect(callbacks: AsrStreamCallbacks) {
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_connect_start mode=pcm resumeOnly=$resumeOnlySession endpoint=${streamEndpoint.ifBlank { "-" }} streamTokenPresent=${streamToken.isNotBlank()} resumeTokenPresent=${resumeToken.isNotBlank()} ${grpcDiagnosticContext()}",
        )
        // Resume-only sessions need no stream token; every other field must be non-blank.
        if (
            recordId.isBlank() ||
            sessionId.isBlank() ||
            (!resumeOnlySession && streamToken.isBlank()) ||
            resumeToken.isBlank() ||
            streamEndpoint.isBlank()
        ) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_connect_rejected reason=session_not_prepared recordPresent=${recordId.isNotBlank()} sessionPresent=${sessionId.isNotBlank()} streamTokenPresent=${streamToken.isNotBlank()} resumeTokenPresent=${resumeToken.isNotBlank()} endpointPresent=${streamEndpoint.isNotBlank()} resumeOnly=$resumeOnlySession",
            )
            throw IllegalStateException("realtime session is not prepared")
        }
        // Closes any previous stream first. The generation bump makes its late end events stale.
        closeGrpcTransport(sendFinish = false)

        this.callbacks = callbacks
        // A resume-only connect stays in reconnecting state until the resume handshake finishes.
        reconnecting = resumeOnlySession
        // Resets partial-dispatch tracking before the resumed stream delivers partials.
        if (resumeOnlySession) {
            transcriptDispatch.resetPartialDispatchState("resume_only_connect")
        }
        openGrpcStream(callbacks)

        if (!resumeOnlySession) {
            // The deferred is registered before the start message is sent, so a READY that arrives
            // at once on the observer thread still finds it.
            val ready = CompletableDeferred<Unit>()
            streamReady = ready
            val startMessage = buildStartMessage()
            grpcMessageLogger.logClientControlMessage("start_send", startMessage)
            if (!sendClientMessage(startMessage, "start_send")) {
                closeGrpcTransport(sendFinish = false)
                throw IllegalStateException("realtime gateway start send failed")
            }
            RecordingDiagnosticLogger.i(TAG, "event=grpc_wait_ready start timeoutMs=$STREAM_READY_TIMEOUT_MS")
            try {
                withTimeout(STREAM_READY_TIMEOUT_MS) {
                    ready.await()
                }
            } catch (error: TimeoutCancellationException) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_wait_ready_timeout timeoutMs=$STREAM_READY_TIMEOUT_MS sentSeq=${sentFrameSequence()} ack=$lastKnownServerAck durable=$lastDurableSequence",
                )
                closeGrpcTransport(sendFinish = false)
                throw IllegalStateException("realtime gateway stream ready timeout")
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=grpc_wait_ready_complete ack=$lastKnownServerAck durable=$lastDurableSequence",
            )
            return
        }

        // As with start, the deferred is registered before the resume message goes out.
        val decisionDeferred = CompletableDeferred<ResumeDecision>()
        resumeReady = decisionDeferred
        val resumeMessage = buildResumeMessage(attempt = 1, localRecordingComplete = false)
        grpcMessageLogger.logClientControlMessage("resume_send", resumeMessage)
        if (!sendClientMessage(resumeMessage, "resume_send")) {
            closeGrpcTransport(sendFinish = false)
            reconnecting = false
            throw IllegalStateException("realtime gateway resume send failed")
        }
        RecordingDiagnosticLogger.i(TAG, "event=grpc_wait_resume phase=start timeoutMs=$RESUME_TIMEOUT_MS ${grpcDiagnosticContext()}")
        val decision = try {
            withTimeout(RESUME_TIMEOUT_MS) {
                decisionDeferred.await()
            }
        } catch (error: TimeoutCancellationException) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_wait_resume_timeout timeoutMs=$RESUME_TIMEOUT_MS ${grpcDiagnosticContext()}",
            )
            closeGrpcTransport(sendFinish = false)
            reconnecting = false
            throw IllegalStateException("realtime gateway resume timeout")
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_wait_resume_complete reason=${decision.reason} missingRanges=${formatRanges(decision.missingRanges)} replayFrameCount=${expandMissingSequences(decision.missingRanges).size} replayBefore=${decision.replayBeforeContinue} retryAfterMs=${decision.retryAfterMs} durable=${decision.lastDurableSequence} ${grpcDiagnosticContext()}",
        )
        // Non-zero only when the decision came from a backpressure message. The wait happens
        // before any replay.
        if (decision.retryAfterMs > 0) {
            delay(decision.retryAfterMs.toLong())
        }
        // Replay and backlog upload run on Dispatchers.IO because they read frames from the store
        // and send them synchronously.
        if (!processResumeReplayAndBacklogOnIo(decision)) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_resume_replay_unavailable " +
                    "reason=${decision.reason} " +
                    "missingRanges=${formatRanges(decision.missingRanges)} " +
                    "replayFrameCount=${expandMissingSequences(decision.missingRanges).size} " +
                    "replayFailureReason=local_frame_cache_missing_or_send_failed " +
                    grpcDiagnosticContext(),
            )
            closeGrpcTransport(sendFinish = false)
            reconnecting = false
            throw IllegalStateException("realtime gateway resume replay unavailable")
        }
        reconnecting = false
    }

    /**
     * Counts an attempt and rejects it once more than MAX_RECONNECT_ATTEMPTS have been made since
     * the stream was last healthy. It then closes the current transport, waits the backoff unless
     * immediate, and resumes. Attempts 1 to 3 wait 800, 1600 and 3200 ms. Attempt 4 returns false
     * without touching the transport.
     */
    override suspend fun reconnect(
        callbacks: AsrStreamCallbacks,
        beforeConnect: suspend () -> Unit,
        afterConnect: suspend () -> Unit,
        immediate: Boolean,
    ): Boolean {
        val attempt = reconnectAttempts + 1
        reconnectAttempts = attempt
        RecordingDiagnosticLogger.w(
            TAG,
            "event=reconnect_attempt attempt=$attempt max=$MAX_RECONNECT_ATTEMPTS mode=pcm immediate=$immediate ${grpcDiagnosticContext()}",
        )
        if (attempt > MAX_RECONNECT_ATTEMPTS) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_rejected reason=budget_exceeded attempt=$attempt ${grpcDiagnosticContext()}",
            )
            return false
        }
        // Set before closing, so audio arriving during the backoff delay is staged rather than
        // sent to a closing stream.
        reconnecting = true
        closeActiveTransportForReconnect()
        val delayMs = if (immediate) 0L else reconnectDelayMs(attempt)
        if (delayMs > 0) delay(delayMs)
        // transportAlreadyClosed is true because the transport was closed just above.
        // localRecordingComplete is false for this path.
        return resumeGrpcStream(
            callbacks,
            attempt,
            false,
            beforeConnect,
            afterConnect,
            true,
        )
    }

    // Reopens the gRPC stream, sends a resume request, waits for the server's decision,
    // replays missing frames and then hands back to live streaming.
    internal suspend fun resumeGrpcStream(
        callbacks: AsrStreamCallbacks,
        attempt: Int,
        localRecordingComplete: Boolean,
        beforeConnect: suspend () -> Unit,
        afterConnect: suspend () -> Unit,
        transportAlreadyClosed: Boolean = false
    ): Boolean {
        // Closing here also empties the sent-frame cache and marks the stream disconnected.
        if (!transportAlreadyClosed) {
            closeActiveTransportForReconnect()
        }
        // beforeConnect runs after the old transport is closed and before the new stream opens.
        // afterConnect runs only after a successful replay, with reconnecting already cleared.
        beforeConnect()
        this.callbacks = callbacks
        reconnecting = true
        transcriptDispatch.resetPartialDispatchState(reason = "resume_start")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume_stream_prepare attempt=$attempt localRecordingComplete=$localRecordingComplete ${grpcDiagnosticContext()}"
        )
        openGrpcStream(callbacks)

        val decision = CompletableDeferred<ResumeDecision>()
        resumeReady = decision
        val resumeMessage = buildResumeMessage(attempt, localRecordingComplete)
        grpcMessageLogger.logClientControlMessage("resume_send", resumeMessage)
        val resumeSent = sendClientMessage(resumeMessage, "resume_send")
        if (!resumeSent) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_failed reason=resume_send_failed attempt=$attempt ${grpcDiagnosticContext()}"
            )
            closeActiveTransportForReconnect()
            reconnecting = false
            return false
        }

        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_wait_resume phase=start timeoutMs=$RESUME_TIMEOUT_MS attempt=$attempt ${grpcDiagnosticContext()}"
        )
        val resume = try {
            // A timeout or a failed wait becomes null. Any other cancellation of the caller still
            // propagates out of this method.
            withTimeout(RESUME_TIMEOUT_MS) { decision.await() }
        } catch (_: TimeoutCancellationException) {
            null
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
            null
        }
        if (resume == null) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_failed reason=resume_timeout attempt=$attempt ${grpcDiagnosticContext()}"
            )
            closeActiveTransportForReconnect()
            reconnecting = false
            return false
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_wait_resume_complete attempt=$attempt reason=${resume.reason} " +
                "missingRanges=${formatRanges(resume.missingRanges)} " +
                "replayFrameCount=${expandMissingSequences(resume.missingRanges).size} " +
                "replayBefore=${resume.replayBeforeContinue} " +
                "retryAfterMs=${resume.retryAfterMs} " +
                "durable=${resume.lastDurableSequence} ${grpcDiagnosticContext()}"
        )
        if (resume.retryAfterMs > 0L) {
            delay(resume.retryAfterMs.toLong())
        }
        // Returns false when replay or backlog upload could not proceed. The transport is then
        // closed and the caller gets false rather than an exception.
        val canContinueLive = processResumeReplayAndBacklogOnIo(resume)
        if (!canContinueLive) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=reconnect_failed reason=replay_unavailable attempt=$attempt decision=${resume.reason} " +
                    "missingRanges=${formatRanges(resume.missingRanges)} " +
                    "replayFrameCount=${expandMissingSequences(resume.missingRanges).size} " +
                    "replayFailureReason=local_frame_cache_missing_or_send_failed " +
                    grpcDiagnosticContext()
            )
            closeActiveTransportForReconnect()
            reconnecting = false
            return false
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume_stream_ready_to_live attempt=$attempt connected=$connected replayBefore=${resume.replayBeforeContinue} " +
                "awaitingReplayBeforeLive=$awaitingReplayBeforeLive " +
                "ack=$lastKnownServerAck durable=$lastDurableSequence ${grpcDiagnosticContext()}"
        )
        // Cleared before afterConnect, so live sends made from that callback are not staged.
        reconnecting = false
        afterConnect()
        // Marks the stream connected and refills the reconnect budget even if the server sends
        // nothing more after its decision.
        markStreamHealthy(reason = "grpc_resume_ready")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=reconnect_success attempt=$attempt mode=pcm ${grpcDiagnosticContext()}"
        )
        return true
    }

    /**
     * Sends one PCM frame live or stages it locally. The gates run in order: reconnecting,
     * awaiting replay, no outbound stream, an active backpressure hold, and a client-side pending
     * gap of 150 frames. Each one diverts the frame to the store as LOCAL_ONLY. A live frame is
     * stored first and then sent. The return value says whether the frame is kept locally, not
     * whether the server received it.
     */
    override fun sendAudio(pcmData: ByteArray): Boolean {
        // A size mismatch is only logged and the frame is still processed. Matching frames are
        // logged for the first three sequences and every 50th.
        if (pcmData.size != PAYLOAD_BYTES_PER_FRAME) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=pcm_payload_size_check result=mismatch bytes=${pcmData.size} expected=$PAYLOAD_BYTES_PER_FRAME connected=$connected reconnecting=$reconnecting awaitingReplayBeforeLive=$awaitingReplayBeforeLive nextSeq=$nextSequence ${grpcDiagnosticContext()}"
            )
        } else if (nextSequence <= 3L || nextSequence % 50L == 0L) {
            RecordingDiagnosticLogger.i(
                tag = TAG,
                message = "event=pcm_payload_size_check result=ok bytes=${pcmData.size} expected=$PAYLOAD_BYTES_PER_FRAME connected=$connected reconnecting=$reconnecting awaitingReplayBeforeLive=$awaitingReplayBeforeLive nextSeq=$nextSequence"
            )
        }
        if (reconnecting) {
            logLiveSendDeferredGate("reconnecting", pcmData.size)
            return stageAudioForDeferredSend("reconnecting", pcmData)
        }
        if (awaitingReplayBeforeLive) {
            logLiveSendDeferredGate("replay_before_live", pcmData.size)
            return stageAudioForDeferredSend("replay_before_live", pcmData)
        }
        // Without an outbound stream the frame is staged. When staging worked, the owner is told
        // through onAbnormalTransportEnd.
        val stream = outbound ?: run {
            logLiveSendDeferredGate("no_outbound", pcmData.size)
            val staged = stageAudioForDeferredSend("no_outbound", pcmData)
            if (staged) {
                callbacks?.let { cb ->
                    try {
                        cb.onAbnormalTransportEnd()
                    } catch (t: Throwable) {
                        RecordingDiagnosticLogger.e(
                            tag = TAG,
                            message = "event=grpc_callback_failed name=send_no_outbound_abnormal_end recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${t.message.orEmpty()}",
                            throwable = t
                        )
                    }
                }
            }
            return staged
        }
        val sequence = nextSequence
        // A hold set by signalBackpressure is still running, so the frame is staged without
        // signalling again.
        val holdRemainingMs = liveSendHoldRemainingMs()
        if (holdRemainingMs > 0L) {
            logLiveSendDeferredGate("backpressure_hold", pcmData.size)
            return stageAudioForDeferredSend("backpressure_hold", pcmData)
        }
        // Example: last live send 300 and server position 140 give 160 pending. That is at least
        // 150, so the frame is staged and a 750 ms hold is signalled.
        val pendingFrameCount = livePendingFrameCount()
        if (connected && pendingFrameCount >= LIVE_PENDING_FRAME_THRESHOLD) {
            logLiveSendDeferredGate("client_backpressure", pcmData.size)
            val staged = stageAudioForDeferredSend("client_backpressure", pcmData)
            if (staged) {
                signalBackpressure(
                    reason = "client_pending_frame_gap",
                    retryAfterMs = CLIENT_BACKPRESSURE_RETRY_MS,
                    sequence = sequence,
                    pendingFrames = pendingFrameCount,
                )
            }
            return staged
        }
        // Staged frames beyond the last live send are not uploaded by this path. They are
        // registered with replayRecovery as a backlog, which the log marks for full-audio fallback
        // at finish.
        if (connected && hasLocalOnlyBacklogAfter(lastLiveFrameSentSequence)) {
            markLocalOnlyBacklogForFallback(source = "send_audio")
        }
        // Set once the frame is in the store; a later failure then needs a reconnect.
        var stageAttempted = false
        return runCatching {
            // The copy is what gets hashed and stored, so later changes by the caller to its
            // buffer do not alter the checksum or the stored bytes.
            val payloadCopy = pcmData.copyOf()
            val payloadSha256 = sha256Hex(payloadCopy)
            // Sequence 1 starts at 0 ms and sequence 6 at 1000 ms.
            val recordTimeMs = ((sequence - 1L) * FRAME_DURATION_MS).coerceAtLeast(0L)
            val stored = frameStore.appendFrame(
                sequence = sequence,
                recordElapsedMs = recordTimeMs,
                durationMs = FRAME_DURATION_MS.toInt(),
                payloadSha256 = payloadSha256,
                codec = "PCM_S16LE",
                payload = payloadCopy,
            )
            stageAttempted = true
            sentFrameCache.put(stored.sequence, stored.payload.size) { grpcDiagnosticContext() }
            val frame = AudioFrame.newBuilder()
                .setSequence(stored.sequence)
                .setRecordElapsedMs(stored.recordElapsedMs)
                .setDurationMs(stored.durationMs)
                .setPayload(UnsafeByteOperations.unsafeWrap(stored.payload))
                .setPayloadSha256(stored.payloadSha256)
                .setFrameKind(FrameKind.FRAME_KIND_LIVE)
                .build()
            val message = ClientMessage.newBuilder()
                .setRecordId(recordId)
                .setSessionId(sessionId)
                .setClientMessageId("android_frame_$sequence")
                .setClientTimeMs(System.currentTimeMillis())
                .setAudioFrame(frame)
                .build()
            // A failed send throws here, so the handler below treats it like any exception raised
            // after the frame was stored.
            if (!sendClientMessage(stream, message, action = "audio_frame_live")) {
                error("failed to send live audio frame")
            }
            logAudioFrameSend(
                sequence = stored.sequence,
                payloadBytes = stored.payload.size,
                kind = FrameKind.FRAME_KIND_LIVE
            )
            // The cursor moves only after a successful send. On a failure after storing, the
            // handler below moves it instead, so the stored frame's sequence is not reused.
            lastLiveFrameSentSequence = maxOf(lastLiveFrameSentSequence, stored.sequence)
            nextSequence = sequence + 1L
            maybeTriggerAckStallReconnect(sequence)
            true
        }.onFailure { throwable ->
            RecordingDiagnosticLogger.e(
                tag = TAG,
                message = "event=grpc_send_failed reason=exception bytes=${pcmData.size} expectedBytes=$PAYLOAD_BYTES_PER_FRAME sequence=$sequence needsReconnect=$stageAttempted message=${throwable.message.orEmpty()} ${grpcDiagnosticContext()}",
                throwable = throwable
            )
            // Once stored, the frame is kept. The cursor skips past it, the transport is torn
            // down, the owner gets onAbnormalTransportEnd, and true is returned because the audio
            // is preserved locally. A failure before storing returns false and leaves the cursor
            // unchanged.
            if (stageAttempted) {
                nextSequence = maxOf(nextSequence, sequence + 1L)
                connected = false
                closeGrpcTransport(sendFinish = false)
                callbacks?.let { cb ->
                    try {
                        cb.onAbnormalTransportEnd()
                    } catch (t: Throwable) {
                        RecordingDiagnosticLogger.e(
                            tag = TAG,
                            message = "event=grpc_callback_failed name=send_failed_abnormal_end recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${t.message.orEmpty()}",
                            throwable = t
                        )
                    }
                }
            }
        }.getOrDefault(stageAttempted)
    }

    /**
     * Stages the frame as LOCAL_ONLY, logs the deferral with its reason, and returns the staging
     * result.
     */
    private fun stageAudioForDeferredSend(reason: String, pcmData: ByteArray): Boolean {
        val staged = stageAudioLocally(pcmData)
        deferredSendLogger.logDeferredSend(
            reason = reason,
            bytes = pcmData.size,
            staged = staged,
            context = deferredSendLogContext(),
        )
        return staged
    }

    /**
     * An empty final chunk is dropped. Anything else takes the sendAudio path, and its result is
     * ignored.
     */
    override fun sendLastAudio(pcmData: ByteArray) {
        if (pcmData.isEmpty()) return
        sendAudio(pcmData)
    }

    /**
     * Sends an ASR control message only when RealtimeAsrControlPolicy allows it for the current
     * sender, ids and connection flags. A skip is logged and returns false. Unlike
     * updateResumeAsrControl, this records no state for later resumes.
     */
    override fun sendAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long,
    ): Boolean {
        val stream = outbound
        val decision = RealtimeAsrControlPolicy.decide(
            context = RealtimeAsrControlContext(
                hasSender = stream != null,
                recordId = recordId,
                sessionId = sessionId,
                connected = connected,
                reconnecting = reconnecting,
            )
        )
        if (decision is RealtimeAsrControlDecision.Skip) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=asr_control_skip reason=${decision.reason} action=$action mode=$mode controlReason=${reason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
            )
            return false
        }
        // The policy was given hasSender = stream != null, so a non-skip decision is expected to
        // mean a sender exists. checkNotNull throws otherwise.
        val sender = checkNotNull(stream)
        val message = buildAsrControlMessage(action, mode, reason, clientElapsedMs)
        grpcMessageLogger.logClientControlMessage("asr_control_send", message)
        return sendClientMessage(
            sender = sender,
            message = message,
            action = "asr_control_send",
        )
    }

    /**
     * Asks the server to pause and waits up to 5 s for pause_accepted. It returns false without
     * sending unless the stream is open, connected and not reconnecting. It also returns false on
     * a send failure, a timeout, or a wait failed by a transport end. pauseReady is cleared in
     * finally, so a late pause_accepted completes nothing.
     */
    override suspend fun pauseStream(reason: String, clientElapsedMs: Long): Boolean {
        val stream = outbound
        if (stream == null || recordId.isBlank() || sessionId.isBlank() || !connected || reconnecting) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=pause_stream_skip reason=stream_not_ready pauseReason=${reason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
            )
            return false
        }
        val ready = CompletableDeferred<Boolean>()
        pauseReady = ready
        val pauseMessage = buildPauseMessage(reason, clientElapsedMs)
        return try {
            grpcMessageLogger.logClientControlMessage("pause_send", pauseMessage)
            if (!sendClientMessage(stream, pauseMessage, action = "pause_send")) {
                false
            } else {
                withTimeout(PAUSE_ACK_TIMEOUT_MS) {
                    ready.await()
                }
            }
        } catch (_: TimeoutCancellationException) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=pause_stream_timeout timeoutMs=$PAUSE_ACK_TIMEOUT_MS pauseReason=${reason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
            )
            false
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=pause_stream_failed pauseReason=${reason.ifBlank { "-" }} message=${error.message.orEmpty()} ${grpcDiagnosticContext()}",
                error
            )
            false
        } finally {
            pauseReady = null
        }
    }

    /**
     * Appends a frame as LOCAL_ONLY without sending it, for later upload or fallback. An empty
     * array returns true and consumes no sequence. A missing record or session id returns false. A
     * store failure is logged and returns false with the cursor unchanged.
     */
    override fun stageAudioLocally(pcmData: ByteArray): Boolean {
        if (pcmData.isEmpty()) return true
        if (recordId.isBlank() || sessionId.isBlank()) return false
        val sequence = nextSequence
        return runCatching {
            val payloadCopy = pcmData.copyOf()
            val checksum = sha256Hex(payloadCopy)
            val recordTimeMs = ((sequence - 1L) * FRAME_DURATION_MS).coerceAtLeast(0L)
            frameStore.appendFrame(
                sequence = sequence,
                recordElapsedMs = recordTimeMs,
                durationMs = FRAME_DURATION_MS.toInt(),
                payloadSha256 = checksum,
                codec = "PCM_S16LE",
                payload = payloadCopy,
                uploadState = RealtimeFrameUploadState.LOCAL_ONLY,
            )
            logLocalStage(
                sequence = sequence,
                payloadBytes = payloadCopy.size
            )
            nextSequence = sequence + 1L
            true
        }.onFailure { throwable ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=local_stage_failed bytes=${pcmData.size} sequence=$sequence message=${throwable.message.orEmpty()}",
                throwable
            )
        }.getOrDefault(false)
    }

    /**
     * Delegates to the finish coordinator, which uses this controller's reconnect budget, resume
     * timeout and backoff.
     */
    override suspend fun finishGrpc(
        localRecordingComplete: Boolean,
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        businessScope: RecordingBusinessScope?,
    ): RealtimeGrpcFinishResult? = finishCoordinator.finish(
        localRecordingComplete = localRecordingComplete,
        finishSource = finishSource,
        autoFinishReason = autoFinishReason,
        businessScope = businessScope,
    )

    /**
     * Closes the transport without a finish message, empties the sent-frame cache and closes the
     * frame store. Unlike clearRealtimeSession, this keeps the session credentials and watermarks.
     */
    override suspend fun close() {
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

    /**
     * Used before resume attempts and on transcript stalls. It empties the sent-frame cache,
     * closes the transport without finishing, and marks the stream disconnected.
     */
    private fun closeActiveTransportForReconnect() {
        RecordingDiagnosticLogger.i(
            logTag,
            "event=reconnect_transport_close mode=pcm ${grpcDiagnosticContext()}",
        )
        sentFrameCache.clear(reason = "reconnect_transport_close")
        closeGrpcTransport(sendFinish = false)
        connected = false
    }

    /**
     * Resolves the endpoint from the session value and the environment's gateway base URL, then
     * opens a new stream tagged with a fresh generation and installs its outbound observer. The
     * observer routes each server message to onServerMessage. It treats both errors and completion
     * as an abnormal end of its own generation.
     */
    private suspend fun openGrpcStream(callbacks: AsrStreamCallbacks) {
        val endpoint = RealtimeGrpcEndpointResolver.resolve(
            raw = streamEndpoint,
            gatewayBaseUrl = EnvironmentRepository.getEnvironment(appContext).realtimeGatewayBaseUrl,
        )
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
                // Callbacks run only if this is still the current generation; otherwise a replaced
                // stream would tear down its successor.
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

            // Completion from the server is also treated as an abnormal end, but only
            // onAbnormalTransportEnd is called, not onError.
            override fun onCompleted() {
                RecordingDiagnosticLogger.w(
                    logTag,
                    "event=grpc_stream_completed generation=$streamGeneration " +
                        "reconnectAttempts=$reconnectAttempts needsReconnect=true ${grpcDiagnosticContext()}",
                )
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
        // A factory set on AsrStreamControllerTestHooks replaces the OkHttp one, and the log
        // records which one was used.
        val transportFactory = AsrStreamControllerTestHooks.transportFactory ?: OkHttpRealtimeGrpcTransportFactory
        // Headers are built fresh for every open, so each stream carries the current token and a
        // new request id.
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
        // Each new stream restarts the transcript stall watch from the current received watermark.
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
        // Clears the connection state and fails any waits with the end error, so connect,
        // resumeGrpcStream or pauseStream stop waiting. It then empties the sent-frame cache and
        // shuts the ended transport down.
        connected = false
        reconnecting = false
        outbound = null
        val endedTransport = transport
        transport = null
        streamReady?.completeExceptionally(error)
        resumeReady?.completeExceptionally(error)
        pauseReady?.completeExceptionally(error)
        assetStatusReady?.completeExceptionally(error)
        streamReady = null
        resumeReady = null
        pauseReady = null
        assetStatusReady = null
        sentFrameCache.clear(reason = "grpc_stream_end")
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

    /**
     * Tears down the current stream. The generation is bumped first, so end events reported by the
     * closed stream are ignored. With sendFinish, a finish message is sent when a stream and
     * session exist; otherwise only onCompleted is called. Failures are logged, and the fields and
     * waits are cleared regardless. Waits are dropped without being completed, so anything still
     * awaiting them runs until its own timeout.
     */
    private fun closeGrpcTransport(sendFinish: Boolean) {
        val hadOutbound = outbound != null
        val hadTransport = transport != null
        grpcStreamGeneration += 1L
        runCatching {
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

    /**
     * Builds FinishRecording from the highest numbered sequence, sends it, completes the outbound
     * half and marks the stream disconnected. With last sequence 300, the default client elapsed
     * time is 60000 ms and the last frame starts at 59800 ms. It returns false with nothing sent
     * when there is no stream, and false after logging when sending or completing throws.
     */
    internal fun sendFinishMessage(
        offlineFinished: Boolean,
        replayUnavailable: Boolean,
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        businessScope: RecordingBusinessScope?,
    ): Boolean {
        val streamObserver = outbound ?: return false
        val lastSequence = sentFrameSequence()
        val clientElapsedMs = clientElapsedMsForFinish((lastSequence * FRAME_DURATION_MS))
        val message = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId("android_finish_${System.currentTimeMillis()}")
            .setClientTimeMs(System.currentTimeMillis())
            .setFinish(
                FinishRecording.newBuilder()
                    .setLastFrameSequence(lastSequence)
                    .setLastFrameElapsedMs(((lastSequence - 1L) * FRAME_DURATION_MS).coerceAtLeast(0L))
                    .setClientElapsedMs(clientElapsedMs)
                    .setOfflineFinished(offlineFinished)
                    .setLocalFinishedAtMs(System.currentTimeMillis())
                    .setReplayUnavailable(replayUnavailable)
                    .setFinishSource(finishSource.wireValue)
                    .setAutoFinishReason(autoFinishReason.wireValue)
                    .apply {
                        // The business type is sent only when it is non-blank after trimming, and
                        // the customer id only when it is positive.
                        businessScope?.recordBizType
                            ?.trim()
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { setRecordBizType(it) }
                        businessScope?.customerId?.takeIf { it > 0L }?.let { setCustomerId(it) }
                    }
                    .build(),
            )
            .build()
        return try {
            grpcMessageLogger.logClientControlMessage(
                event = "finish_send",
                message = message,
            )
            if (!sendClientMessage(streamObserver, message, action = "finish_send")) {
                throw IllegalStateException("failed to send finish")
            }
            // onCompleted goes through the same lock as onNext, so it cannot interleave with a
            // concurrent send.
            synchronized(outboundSendLock) {
                streamObserver.onCompleted()
            }
            // Only the outbound half is completed here. Unless the caller also shuts the transport
            // down, as closeGrpcTransport does, server replies such as asset_status can still
            // arrive.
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

    // Routes each server message to its handler and reports it to the callbacks and the diagnostic log.
    private fun onServerMessage(message: ServerMessage) {
        grpcMessageLogger.logServerMessage(message)
        when {
            // READY applies the ack first so the watermark is current, then replays any missing
            // ranges. Staged frames after the ack are uploaded only if that replay completed or
            // was deferred. Finally connect's wait is released.
            message.hasReady() -> {
                markStreamHealthy("grpc_ready")
                applyAck(
                    sequence = message.ready.contiguousAckSequence,
                    receivedRanges = message.ready.receivedRangesList,
                    source = "ready"
                )
                if (replayMissingRangesIfNeeded("ready", "ready_missing", message.ready.missingRangesList)) {
                    uploadLocalOnlyFramesAfter(lastKnownServerAck)
                }
                streamReady?.complete(Unit)
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "Server READY ack=${message.ready.contiguousAckSequence}"
                )
            }
            // AUDIO_ACK gets the same ack and replay handling as READY, plus the onAudioAck
            // callback. applyAck also runs the transcript stall check for this source.
            message.hasAudioAck() -> {
                markStreamHealthy("grpc_audio_ack")
                applyAck(
                    sequence = message.audioAck.contiguousAckSequence,
                    receivedRanges = message.audioAck.receivedRangesList,
                    source = "audio_ack"
                )
                val callbacks = callbacks
                if (callbacks != null) {
                    try {
                        callbacks.onAudioAck?.invoke(message.audioAck.contiguousAckSequence)
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            "AsrStreamController",
                            "event=grpc_callback_failed name=grpc_audio_ack " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
                if (replayMissingRangesIfNeeded("audio_ack", "audio_ack_missing", message.audioAck.missingRangesList)) {
                    uploadLocalOnlyFramesAfter(lastKnownServerAck)
                }
            }
            // Empty partials are dropped before they count as a transcript for the stall watch.
            message.hasTranscriptPartial() -> {
                markStreamHealthy("grpc_partial")
                val text = message.transcriptPartial.text
                if (text.isEmpty()) {
                    return
                }
                markTranscriptReceived("partial", text.length)
                // A partial with both times at 0 is a ghost while reconnecting, or while the
                // replay fence is at or ahead of the contiguous ack. Otherwise it goes through
                // normal dispatch.
                val isZeroTimePartial =
                    message.transcriptPartial.beginMs == 0L &&
                        message.transcriptPartial.endMs == 0L
                val isGhostPartial =
                    isZeroTimePartial &&
                        shouldTreatZeroTimePartialAsGhost()
                if (isZeroTimePartial) {
                    RecordingDiagnosticLogger.i(
                        "AsrStreamController",
                        "event=grpc_partial_zero_time route=${if (isGhostPartial) "ghost" else "partial"} " +
                            "chars=${text.length} reconnecting=$reconnecting " +
                            "fence=$zeroTimePartialReplayFenceSequence ack=$lastKnownServerAck " +
                            "recordId=${recordId.takeLast(8)}"
                    )
                }
                // Zero-time partials treated as ghosts go to the ghost callback instead of the transcript.
                if (isGhostPartial) {
                    RecordingDiagnosticLogger.i(
                        "AsrStreamController",
                        "event=grpc_ghost_partial chars=${text.length} recordId=${recordId.takeLast(8)}"
                    )
                    val callbacks = callbacks
                    if (callbacks != null) {
                        try {
                            callbacks.onGhostPartial?.invoke(text)
                        } catch (e: Throwable) {
                            RecordingDiagnosticLogger.e(
                                "AsrStreamController",
                                "event=grpc_callback_failed name=ghost_partial " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                                e
                            )
                        }
                    }
                    return
                }
                transcriptDispatch.logTranscriptIfChanged("grpc_partial", text)
                // Partials that the dispatch tracker rejects are logged and dropped.
                if (!transcriptDispatch.shouldDispatchPartial(text)) {
                    RecordingDiagnosticLogger.i(
                        "AsrStreamController",
                        "event=grpc_partial_dispatch_suppressed chars=${text.length} " +
                            "beginMs=${message.transcriptPartial.beginMs} endMs=${message.transcriptPartial.endMs} " +
                            "recordId=${recordId.takeLast(8)}"
                    )
                    return
                }
                val update = AsrTranscriptUpdate(
                    text = text,
                    beginMs = message.transcriptPartial.beginMs,
                    endMs = message.transcriptPartial.endMs
                )
                val callbacks = callbacks
                if (callbacks != null) {
                    try {
                        // onPartial receives the timed update. Without it, onResult receives only
                        // the text.
                        val onPartial = callbacks.onPartial
                        if (onPartial != null) {
                            onPartial.invoke(update)
                        } else {
                            callbacks.onResult.invoke(text)
                        }
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            "AsrStreamController",
                            "event=grpc_callback_failed name=partial " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
            }
            // A final clears the replay fence, so later zero-time partials are dispatched normally
            // unless reconnecting. Blank finals still reach the callbacks but do not satisfy the
            // stall watch.
            message.hasTranscriptFinal() -> {
                markStreamHealthy("grpc_final")
                clearZeroTimePartialReplayFence("grpc_final")
                val text = message.transcriptFinal.text
                if (text.isNotBlank()) {
                    markTranscriptReceived("final", text.length)
                }
                transcriptDispatch.logTranscriptIfChanged("grpc_final", text)
                val update = AsrTranscriptUpdate(
                    text = text,
                    beginMs = message.transcriptFinal.beginMs,
                    endMs = message.transcriptFinal.endMs
                )
                val callbacks = callbacks
                if (callbacks != null) {
                    try {
                        val onFinal = callbacks.onFinal
                        if (onFinal != null) {
                            onFinal.invoke(update)
                        } else {
                            callbacks.onResult.invoke(text)
                        }
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            "AsrStreamController",
                            "event=grpc_callback_failed name=final " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
            }
            // RESUME_REQUIRED only triggers a replay of the listed ranges; it does not complete
            // resumeReady.
            message.hasResumeRequired() -> {
                val replayFrames = expandMissingSequences(message.resumeRequired.missingRangesList)
                val replayOk = replayMissingRangesIfNeeded(
                    source = "resume_required",
                    reason = message.resumeRequired.reason,
                    ranges = message.resumeRequired.missingRangesList
                )
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=resume_required reason=${message.resumeRequired.reason} missingRanges=${formatRanges(message.resumeRequired.missingRangesList)} replayFrameCount=${replayFrames.size} replayOk=$replayOk replayFailureReason=${if (replayOk) "-" else "local_frame_cache_missing_or_send_failed"} ${grpcDiagnosticContext()}"
                )
            }
            // RESUME_ACCEPTED applies the durable watermarks before the decision is published, so
            // the waiting resume code plans its replay against them. fullAudioFallbackRequired
            // marks replay unavailable for finish.
            message.hasResumeAccepted() -> {
                applyDurable(
                    sequence = message.resumeAccepted.lastDurableSequence,
                    durableRanges = message.resumeAccepted.durableRangesList,
                    source = "resume_accepted"
                )
                if (message.resumeAccepted.fullAudioFallbackRequired) {
                    replayRecovery.markReplayUnavailable()
                }
                val decision = ResumeDecision(
                    missingRanges = message.resumeAccepted.missingRangesList,
                    replayBeforeContinue = message.resumeAccepted.replayBeforeContinue,
                    replayFromDurable = false,
                    reason = "resume_accepted",
                    lastDurableSequence = message.resumeAccepted.lastDurableSequence,
                    retryAfterMs = 0,
                    resumeMode = message.resumeAccepted.resumeMode,
                    newEpochRequired = message.resumeAccepted.newEpochRequired,
                    fullAudioFallbackRequired = message.resumeAccepted.fullAudioFallbackRequired
                )
                resumeReady?.complete(decision)
                markStreamHealthy("grpc_resume_accepted")
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "event=resume_accepted durable=${message.resumeAccepted.lastDurableSequence} durableRanges=${formatRanges(message.resumeAccepted.durableRangesList)} missingRanges=${formatRanges(message.resumeAccepted.missingRangesList)} replayFrameCount=${expandMissingSequences(message.resumeAccepted.missingRangesList).size} replayBefore=${message.resumeAccepted.replayBeforeContinue} resumeMode=${message.resumeAccepted.resumeMode} newEpoch=${message.resumeAccepted.newEpochRequired} fullAudioFallbackRequired=${message.resumeAccepted.fullAudioFallbackRequired} ${grpcDiagnosticContext()}"
                )
            }
            // REPLAY_REQUIRED produces a decision with replayFromDurable set, so
            // replayForResumeDecision also considers stored frames within the missing ranges.
            message.hasReplayRequired() -> {
                applyDurable(
                    sequence = message.replayRequired.lastDurableSequence,
                    durableRanges = message.replayRequired.durableRangesList,
                    source = "replay_required"
                )
                val decision = ResumeDecision(
                    missingRanges = message.replayRequired.missingRangesList,
                    replayBeforeContinue = message.replayRequired.replayBeforeContinue,
                    replayFromDurable = true,
                    reason = message.replayRequired.reason.ifBlank { "replay_required" },
                    lastDurableSequence = message.replayRequired.lastDurableSequence,
                    retryAfterMs = 0
                )
                resumeReady?.complete(decision)
                markStreamHealthy("grpc_replay_required")
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=replay_required reason=${decision.reason} durable=${message.replayRequired.lastDurableSequence} durableRanges=${formatRanges(message.replayRequired.durableRangesList)} missingRanges=${formatRanges(message.replayRequired.missingRangesList)} replayFrameCount=${expandMissingSequences(message.replayRequired.missingRangesList).size} replayBefore=${message.replayRequired.replayBeforeContinue} ${grpcDiagnosticContext()}"
                )
            }
            // PAUSE_ACCEPTED applies its ack and ends pauseStream's wait with true.
            message.hasPauseAccepted() -> {
                applyAck(
                    sequence = message.pauseAccepted.contiguousAckSequence,
                    receivedRanges = message.pauseAccepted.receivedRangesList,
                    source = "pause_accepted"
                )
                pauseReady?.complete(true)
                markStreamHealthy("grpc_pause_accepted")
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "event=pause_accepted ack=${message.pauseAccepted.contiguousAckSequence} receivedRanges=${formatRanges(message.pauseAccepted.receivedRangesList)} missingRanges=${formatRanges(message.pauseAccepted.missingRangesList)} status=${message.pauseAccepted.sessionStatus.ifBlank { "-" }} acceptedAtMs=${message.pauseAccepted.acceptedAtMs} ${grpcDiagnosticContext()}"
                )
            }
            // BACKPRESSURE applies durability and completes a still-pending resume wait with a
            // decision carrying the retry delay. It sets the send hold through signalBackpressure
            // in every case. Example: a retryAfterMs of 0 becomes 1000 ms, which
            // signalBackpressure keeps within 250 to 10000 ms.
            message.hasBackpressure() -> {
                applyDurable(
                    sequence = message.backpressure.lastDurableSequence,
                    durableRanges = message.backpressure.durableRangesList,
                    source = "backpressure"
                )
                val retryAfterMs = if (message.backpressure.retryAfterMs > 0) {
                    message.backpressure.retryAfterMs.toLong()
                } else {
                    DEFAULT_BACKPRESSURE_RETRY_MS
                }
                // Only an unfinished wait is completed, so backpressure arriving after a resume
                // decision does not replace that decision.
                if (resumeReady?.isCompleted == false) {
                    resumeReady?.complete(
                        ResumeDecision(
                            missingRanges = message.backpressure.missingRangesList,
                            replayBeforeContinue = message.backpressure.replayBeforeContinue,
                            replayFromDurable = false,
                            reason = message.backpressure.reason.ifBlank { "backpressure" },
                            lastDurableSequence = message.backpressure.lastDurableSequence,
                            retryAfterMs = retryAfterMs.toInt()
                        )
                    )
                }
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=backpressure reason=${message.backpressure.reason} retryAfterMs=$retryAfterMs durable=${message.backpressure.lastDurableSequence} missingRanges=${formatRanges(message.backpressure.missingRangesList)} replayFrameCount=${expandMissingSequences(message.backpressure.missingRangesList).size} replayBefore=${message.backpressure.replayBeforeContinue} ${grpcDiagnosticContext()}"
                )
                val reason = message.backpressure.reason.ifBlank { "server_backpressure" }
                signalBackpressure(
                    reason = reason,
                    retryAfterMs = retryAfterMs,
                    sequence = lastLiveFrameSentSequence,
                    pendingFrames = livePendingFrameCount()
                )
            }
            // Throttle messages are only logged and set no hold.
            message.hasThrottle() -> {
                RecordingDiagnosticLogger.w(
                    "AsrStreamController",
                    "event=throttle reason=${message.throttle.reason} retryAfterMs=${message.throttle.retryAfterMs}"
                )
            }
            message.hasError() -> {
                // Backpressure errors become a send hold. Any other error fails the start, resume
                // and asset-status waits and reaches onError. The pause wait is not failed here.
                if (isBackpressureError(message.error)) {
                    RecordingDiagnosticLogger.w(
                        "AsrStreamController",
                        "event=server_backpressure_error payload=${formatServerError(message.error)}"
                    )
                    val reason = message.error.message.ifBlank {
                        message.error.code.ifBlank { "server_error_backpressure" }
                    }
                    signalBackpressure(
                        reason = reason,
                        retryAfterMs = DEFAULT_BACKPRESSURE_RETRY_MS,
                        sequence = lastLiveFrameSentSequence,
                        pendingFrames = livePendingFrameCount()
                    )
                } else {
                    RecordingDiagnosticLogger.e(
                        "AsrStreamController",
                        "event=server_error payload=${formatServerError(message.error)}"
                    )
                    streamReady?.completeExceptionally(IllegalStateException(formatServerError(message.error)))
                    resumeReady?.completeExceptionally(IllegalStateException(formatServerError(message.error)))
                    assetStatusReady?.completeExceptionally(IllegalStateException(formatServerError(message.error)))
                    val callbacks = callbacks
                    if (callbacks != null) {
                        try {
                            callbacks.onError.invoke(formatServerError(message.error))
                        } catch (e: Throwable) {
                            RecordingDiagnosticLogger.e(
                                "AsrStreamController",
                                "event=grpc_callback_failed name=server_error " +
                                    "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                                e
                            )
                        }
                    }
                }
            }
            // ASSET_STATUS applies its ack without ranges and ends the asset-status wait with the
            // converted result.
            message.hasAssetStatus() -> {
                markStreamHealthy("grpc_asset_status")
                applyAck(message.assetStatus.contiguousAckSequence, source = "asset_status")
                assetStatusReady?.complete(message.assetStatus.toGrpcFinishResult())
                RecordingDiagnosticLogger.i(
                    "AsrStreamController",
                    "event=grpc_asset_status status=${message.assetStatus.status} missingRanges=${formatRanges(message.assetStatus.missingRangesList)} fullAudioFallbackRequired=${message.assetStatus.fullAudioFallbackRequired} fallbackReason=${message.assetStatus.fallbackReason.ifBlank { "-" }} ${grpcDiagnosticContext()}"
                )
            }
        }
    }

    private inline fun dispatchCallback(
        name: String,
        block: AsrStreamCallbacks.() -> Unit,
    ) {
        val local = callbacks ?: return
        try {
            local.block()
        } catch (error: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_callback_failed name=$name recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    /**
     * Any healthy server message marks the stream connected and refills the reconnect budget.
     * reconnect's limit therefore counts only attempts made since the last such message.
     */
    private fun markStreamHealthy(reason: String) {
        connected = true
        val previous = reconnectAttempts
        if (previous <= 0) {
            return
        }
        reconnectAttempts = 0
        RecordingDiagnosticLogger.i(
            TAG,
            "event=reconnect_budget_recovered reason=$reason previous=$previous",
        )
    }

    /**
     * Starts the stall window now, measured against the received watermark at this moment.
     */
    private fun resetTranscriptStallWatch(reason: String) {
        transcriptWatchStartedAtMs = SystemClock.elapsedRealtime()
        transcriptWatchBaseReceivedSequence = lastServerReceivedSequence.coerceAtLeast(0L)
        transcriptReceivedOnCurrentStream = false
        transcriptStallReconnectSent = false
        RecordingDiagnosticLogger.i(
            TAG,
            "event=transcript_stall_watch_reset reason=$reason baseReceived=$transcriptWatchBaseReceivedSequence " +
                "attempts=$transcriptStallReconnectsForSession ${grpcDiagnosticContext()}",
        )
    }

    /**
     * The first transcript on a stream satisfies the watch; later ones only clear the sent flag.
     */
    private fun markTranscriptReceived(kind: String, chars: Int) {
        if (!transcriptReceivedOnCurrentStream) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=transcript_stall_watch_satisfied kind=$kind chars=$chars acceptedSinceOpen=${acceptedFramesSinceTranscriptWatchStarted()} ${grpcDiagnosticContext()}",
            )
        }
        transcriptReceivedOnCurrentStream = true
        transcriptStallReconnectSent = false
    }

    /**
     * Asks the owner to reconnect when live sends run far ahead of server confirmations. It needs
     * a connected, non-reconnecting stream and at least 450 pending frames. Example: a request at
     * sequence 1000 blocks another until sequence 1450, unless a positive ack resets the cooldown.
     * The transport is not closed here; only onAbnormalTransportEnd is invoked.
     */
    private fun maybeTriggerAckStallReconnect(sequence: Long) {
        if (reconnecting || !connected) {
            return
        }
        val pendingFrames = livePendingFrameCount()
        if (pendingFrames < ACK_STALL_RECONNECT_PENDING_FRAMES) {
            return
        }
        if (
            lastAckStallReconnectSequence > 0L &&
            sequence - lastAckStallReconnectSequence < ACK_STALL_RECONNECT_COOLDOWN_FRAMES
        ) {
            return
        }
        lastAckStallReconnectSequence = sequence
        val cacheStatus = sentFrameCache.snapshot()
        RecordingDiagnosticLogger.w(
            TAG,
            "event=ack_stall_reconnect_requested seq=$sequence ack=$lastKnownServerAck " +
                "durable=$lastDurableSequence lagFrames=$pendingFrames cacheFrames=${cacheStatus.frames} " +
                "cacheBytes=${cacheStatus.bytes}",
        )
        runCatching { callbacks?.onAbnormalTransportEnd?.invoke() }
            .onFailure { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=ack_stall_reconnect recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                    error,
                )
            }
    }

    /**
     * Extends the live send hold and tells the owner through onError with backpressure:<ms>. The
     * retry is clamped: 100 becomes 250 and 30000 becomes 10000. The hold only ever moves later.
     * Logging and the callback are skipped when the previous signal was under 1000 ms ago and
     * under 150 sequences earlier, but the hold is still extended.
     */
    private fun signalBackpressure(reason: String, retryAfterMs: Long, sequence: Long, pendingFrames: Long) {
        val now = SystemClock.elapsedRealtime()
        val cappedRetry = retryAfterMs.coerceIn(MIN_BACKPRESSURE_RETRY_MS, MAX_BACKPRESSURE_RETRY_MS)
        liveSendHoldUntilElapsedMs = maxOf(liveSendHoldUntilElapsedMs, now + cappedRetry)
        if (
            lastBackpressureSignalAtMs > 0L &&
            now - lastBackpressureSignalAtMs < BACKPRESSURE_SIGNAL_MIN_INTERVAL_MS &&
            sequence - lastBackpressureSignalSequence < BACKPRESSURE_SIGNAL_MIN_SEQUENCE_WINDOW
        ) {
            return
        }
        lastBackpressureSignalAtMs = now
        lastBackpressureSignalSequence = sequence
        RecordingDiagnosticLogger.w(
            TAG,
            "event=live_send_backpressure reason=${reason.replace(' ', '_')} retryAfterMs=$cappedRetry " +
                "pendingFrames=$pendingFrames pendingBytes=${pendingFrames * LIVE_FRAME_APPROX_BYTES} " +
                "seq=$sequence ack=$lastKnownServerAck durable=$lastDurableSequence holdUntil=$liveSendHoldUntilElapsedMs",
        )
        runCatching { callbacks?.onError?.invoke("backpressure:$cappedRetry") }
            .onFailure { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=live_send_backpressure recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                    error,
                )
            }
    }

    /**
     * Applies a contiguous ack and its received ranges. The received watermark is updated first. A
     * positive ack raises lastKnownServerAck, resets the ack-stall cooldown, lifts the hold once
     * under 150 frames are pending, marks frames ACKED and may clear the replay fence. Ranges
     * ending above the ack are then marked RECEIVED and pruned from pending recovery. An ack of 0
     * still processes the ranges.
     */
    private fun applyAck(
        sequence: Long,
        receivedRanges: List<SequenceRange> = emptyList(),
        source: String = "ack",
    ) {
        updateServerReceivedWatermark(sequence, receivedRanges, source)
        if (sequence > 0) {
            lastKnownServerAck = maxOf(lastKnownServerAck, sequence)
            lastAckStallReconnectSequence = 0L
            if (livePendingFrameCount() < LIVE_SEND_RESUME_PENDING_FRAMES) {
                liveSendHoldUntilElapsedMs = 0L
            }
            sentFrameCache.markAcked(sequence)
            frameStore.markUpTo(sequence, RealtimeFrameUploadState.ACKED)
            val fenceSequence = zeroTimePartialReplayFenceSequence
            if (fenceSequence > 0L && lastKnownServerAck > fenceSequence) {
                clearZeroTimePartialReplayFence("ack_beyond_replay_fence")
            }
        }
        // Example: ack 100 with ranges 90..95 and 110..120 keeps only 110..120.
        val ranges = receivedRanges.filter { it.toSequence > lastKnownServerAck }
        sentFrameCache.markRanges(ranges, RealtimeSentFrameUploadState.RECEIVED)
        frameStore.markRanges(ranges.toLongRanges(), RealtimeFrameUploadState.RECEIVED)
        prunePendingRecoveryRanges(sequence, ranges)
        if (source == "audio_ack") {
            maybeTriggerTranscriptStallReconnect()
        }
    }

    /**
     * Applies a durable watermark and ranges, then applies the same sequence as an ack, so a
     * durable frame also counts as acked. The sent-frame cache is trimmed to the durable watermark
     * last.
     */
    private fun applyDurable(
        sequence: Long,
        durableRanges: List<SequenceRange> = emptyList(),
        source: String = "durable",
    ) {
        updateServerReceivedWatermark(sequence, durableRanges, source)
        if (sequence > 0) {
            lastDurableSequence = maxOf(lastDurableSequence, sequence)
            frameStore.markUpTo(sequence, RealtimeFrameUploadState.DURABLE)
        }
        val ranges = durableRanges.filter { it.toSequence > lastDurableSequence }
        sentFrameCache.markRanges(ranges, RealtimeSentFrameUploadState.ACKED)
        frameStore.markRanges(ranges.toLongRanges(), RealtimeFrameUploadState.DURABLE)
        applyAck(sequence, source = "${source}_ack")
        sentFrameCache.trimDurable(lastDurableSequence)
    }

    /**
     * Frames the server has taken since the watch reset, never negative.
     */
    private fun acceptedFramesSinceTranscriptWatchStarted(): Long =
        (lastServerReceivedSequence - transcriptWatchBaseReceivedSequence).coerceAtLeast(0L)

    /**
     * Reconnects a stream that has produced no transcript. It acts only when all of these hold:
     * not reconnecting; connected with an outbound stream; no transcript yet and no request
     * already made on this stream; fewer than 3 requests this session; at least 12 s since the
     * watch reset; and at least 60 frames accepted since then. Unlike the ack stall, it closes the
     * transport itself before notifying the owner.
     */
    private fun maybeTriggerTranscriptStallReconnect() {
        if (
            reconnecting ||
            !connected ||
            outbound == null ||
            transcriptReceivedOnCurrentStream ||
            transcriptStallReconnectSent ||
            transcriptStallReconnectsForSession >= TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION
        ) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        val watchAge = now - transcriptWatchStartedAtMs
        if (watchAge < TRANSCRIPT_STALL_RECONNECT_MS) {
            return
        }
        val acceptedFrames = acceptedFramesSinceTranscriptWatchStarted()
        if (acceptedFrames < TRANSCRIPT_STALL_MIN_ACCEPTED_FRAMES) {
            return
        }

        transcriptStallReconnectSent = true
        transcriptStallReconnectsForSession += 1
        RecordingDiagnosticLogger.w(
            TAG,
            "event=transcript_stall_reconnect_requested acceptedSinceOpen=$acceptedFrames " +
                "watchAgeMs=$watchAge attempts=$transcriptStallReconnectsForSession " +
                "max=$TRANSCRIPT_STALL_RECONNECT_MAX_PER_SESSION ${grpcDiagnosticContext()}",
        )
        // Closing first bumps the generation, so the closed stream's own end event does not call
        // the callbacks a second time.
        closeActiveTransportForReconnect()
        val local = callbacks
        runCatching {
            if (local != null) {
                local.onError.invoke("transcript_stalled_no_server_events")
                local.onAbnormalTransportEnd.invoke()
            }
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_callback_failed name=transcript_stall_reconnect recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    /**
     * Builds the start message and remembers its connection id and attempt for diagnostics.
     */
    private fun buildStartMessage(): ClientMessage {
        val built = RealtimeClientMessageFactory.buildStart(
            session = clientMessageSession(),
            fallbackDeviceId = "android-${Build.MODEL}",
        )
        currentClientConnectionId = built.clientConnectionId
        currentResumeAttempt = built.resumeAttempt
        return built.message
    }

    /**
     * Builds a resume message describing everything the client holds: the last numbered sequence,
     * stored sequences, last ack, pending recovery ranges, replay-unavailable and backlog flags,
     * whether a local payload file exists, and the ASR control state. The factory must return a
     * resume mode plan; checkNotNull throws otherwise.
     */
    private fun buildResumeMessage(attempt: Int, localRecordingComplete: Boolean): ClientMessage {
        val clientLastSequence = sentFrameSequence()
        val built = RealtimeClientMessageFactory.buildResume(
            session = clientMessageSession(),
            context = RealtimeResumeMessageContext(
                attempt = attempt,
                localRecordingComplete = localRecordingComplete,
                clientLastSequence = clientLastSequence,
                cachedSequences = frameStore.sequences(),
                frameIndexVersion = 1L,
                lastKnownServerAck = lastKnownServerAck,
                pendingRecoveryRanges = pendingRecoveryRanges,
                replayUnavailableForFinish = replayUnavailableForFinish,
                hasLocalOnlyBacklog = hasLocalOnlyBacklogAfter(lastLiveFrameSentSequence),
                hasCompleteLocalAudio = hasCompleteLocalAudioForResume(),
                resumeAsrControl = resumeAsrControlState,
            ),
        )
        val resumeModePlan = built.resumeModePlan
        checkNotNull(resumeModePlan)
        currentClientConnectionId = built.clientConnectionId
        currentResumeAttempt = built.resumeAttempt
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume_mode_plan mode=${resumeModePlan.mode} reason=${resumeModePlan.reason} " +
                "clientLastSequence=$clientLastSequence epochStart=${resumeModePlan.clientEpochStartSequence} " +
                "hasCompleteLocalAudio=${resumeModePlan.hasCompleteLocalAudio} " +
                "localRecordingComplete=$localRecordingComplete " +
                "replayUnavailable=$replayUnavailableForFinish " +
                "pendingRecovery=${formatLongRanges(pendingRecoveryRanges)} " +
                grpcDiagnosticContext(),
        )
        return built.message
    }

    /**
     * True when the flushed payload file exists, is a regular file and is not empty.
     */
    private fun hasCompleteLocalAudioForResume(): Boolean {
        frameStore.flush()
        val file = frameStore.payloadFile()
        return file != null && file.isFile && file.length() > 0L
    }

    private fun clientMessageSession(): RealtimeClientMessageSession =
        RealtimeClientMessageSession(
            recordId = recordId,
            sessionId = sessionId,
            streamToken = streamToken,
            resumeToken = resumeToken,
            deviceId = deviceId,
        )

    private fun buildPauseMessage(
        reason: String,
        clientElapsedMs: Long,
    ): ClientMessage {
        return RealtimeClientMessageFactory.buildPause(
            session = clientMessageSession(),
            lastSentSequence = sentFrameSequence(),
            reason = reason,
            clientElapsedMs = clientElapsedMs,
        )
    }

    private fun buildAsrControlMessage(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        clientElapsedMs: Long,
    ): ClientMessage {
        return RealtimeClientMessageFactory.buildAsrControl(
            session = clientMessageSession(),
            action = action,
            mode = mode,
            reason = reason,
            clientElapsedMs = clientElapsedMs,
        )
    }

    /**
     * Result of one replay attempt. COMPLETE means every frame was sent. DEFERRED_TO_FINISH means
     * there were too many frames. UNAVAILABLE means a frame is missing locally and replay was
     * marked unavailable. TRANSIENT_FAILURE means there was no stream or a frame could not be
     * built or sent.
     */
    private enum class ReplayAttemptOutcome {
        COMPLETE,
        DEFERRED_TO_FINISH,
        UNAVAILABLE,
        TRANSIENT_FAILURE,
    }

    /**
     * Builds the per-stream headers: a bearer token when present, the user id when known (a guest
     * is logged otherwise), fixed role, terminal and client type, and the client context headers
     * with a fresh request id. Only the token length, id tails and context fields are logged,
     * never the token.
     */
    private suspend fun buildMetadataInterceptor(): ClientInterceptor {
        val metadata = Metadata()
        val jwt = AuthTokenHolder.get().orEmpty()
        if (jwt.isNotBlank()) {
            metadata.put(AUTH_HEADER, "Bearer $jwt")
        }
        val headerUserId = sessionRepository.currentUserIdForGatewayHeader()
        if (headerUserId.isNullOrBlank()) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=grpc_metadata_guest reason=session_and_jwt_empty" +
                    " authPresent=${jwt.isNotBlank()}",
            )
        } else {
            metadata.put(USER_ID_HEADER, headerUserId)
        }
        metadata.put(ROLE_HEADER, "USER")
        metadata.put(TERMINAL_HEADER, "APP")
        metadata.put(CLIENT_TYPE_HEADER, "4")
        val requestId = "grpc_${UUID.randomUUID().toString().replace("-", "")}"
        val clientContext = clientContextProvider.newContext(requestId = requestId)
        clientContext.toGrpcMetadataHeaders().forEach { (name, value) ->
            metadata.put(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER), value)
        }
        val tokenLength = jwt.length
        val userPresent = !headerUserId.isNullOrBlank()
        val userTail = headerUserId?.takeLast(6).orEmpty().ifBlank { "-" }
        val deviceTail = clientContext.deviceId.takeLast(8)
        val networkType = clientContext.networkType.orEmpty().ifBlank { "-" }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_metadata_ready authPresent=${jwt.isNotBlank()} authChars=$tokenLength" +
                " userIdPresent=$userPresent userIdTail=$userTail role=USER terminal=APP" +
                " clientType=4 requestId=${clientContext.requestId}" +
                " platform=${clientContext.platform.wireValue}" +
                " appVersion=${clientContext.appVersion}" +
                " appBuild=${clientContext.appBuild}" +
                " deviceId=$deviceTail" +
                " networkType=$networkType",
        )
        return MetadataUtils.newAttachHeadersInterceptor(metadata)
    }

    /**
     * JSON text with code, message and retryable. It is used in logs, in the exceptions that fail
     * waits, and in onError.
     */
    private fun formatServerError(error: ErrorMessage): String {
        return JSONObject()
            .put("code", error.code)
            .put("message", error.message)
            .put("retryable", error.retryable)
            .toString()
    }

    /**
     * Backpressure is recognised case-insensitively: code TOO_MANY_REQUESTS with a message
     * containing one of three phrases, such as Pending payload bytes exceeded. Other
     * TOO_MANY_REQUESTS errors are treated as ordinary errors.
     */
    private fun isBackpressureError(error: ErrorMessage): Boolean {
        val code = error.code.lowercase(Locale.ROOT)
        val message = error.message.lowercase(Locale.ROOT)
        return code == "too_many_requests" && (
            message.contains("backpressure") ||
                message.contains("pending payload bytes exceeded") ||
                message.contains("pending ledger frames exceeded")
        )
    }

    /**
     * Remaining hold in ms, or 0 once the hold time has passed or when none is set.
     */
    private fun liveSendHoldRemainingMs(): Long {
        return (liveSendHoldUntilElapsedMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
    }

    /**
     * In-flight live frames: the last live send minus the highest server watermark, never
     * negative. Live 300, ack 120, durable 100 and received 140 give 160.
     */
    private fun livePendingFrameCount(): Long {
        val confirmed = max(lastKnownServerAck, max(lastDurableSequence, lastServerReceivedSequence))
            .coerceAtLeast(0L)
        return (lastLiveFrameSentSequence - confirmed).coerceAtLeast(0L)
    }

    /**
     * Raises lastServerReceivedSequence to the larger of the sequence and the highest valid range
     * end. Ranges with a start of 0 or below, or an end before the start, are ignored. Ack 40 with
     * ranges 45..50 and 0..99 gives 50 when the watermark was below 50. Lower values change
     * nothing.
     */
    private fun updateServerReceivedWatermark(
        sequence: Long,
        ranges: List<SequenceRange>,
        source: String,
    ) {
        val rangeCeiling = ranges
            .mapNotNull { range ->
                range.toSequence
                    .takeIf { range.fromSequence > 0L && range.toSequence >= range.fromSequence }
            }
            .maxOrNull() ?: 0L
        val candidate = max(lastServerReceivedSequence, maxOf(sequence.coerceAtLeast(0L), rangeCeiling))
        if (candidate <= lastServerReceivedSequence) {
            return
        }
        val previous = lastServerReceivedSequence
        lastServerReceivedSequence = candidate
        val delta = candidate - previous
        if (candidate <= 3L || delta >= MAX_FRAMES_PER_ASR_ACK || candidate % MAX_FRAMES_PER_ASR_ACK == 0L) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=server_received_watermark source=$source previous=$previous next=$candidate" +
                    " contiguousAck=$lastKnownServerAck durable=$lastDurableSequence",
            )
        }
    }

    /**
     * Free live slots: 150 minus pending, kept within 0 to 2000. 40 pending gives 110 slots; 160
     * pending gives 0.
     */
    private fun liveSendWindowSlots(): Int {
        return (LIVE_TRANSPORT_WINDOW - livePendingFrameCount())
            .coerceAtLeast(0L)
            .coerceAtMost(2000L)
            .toInt()
    }

    private fun hasLocalOnlyBacklogAfter(sequence: Long): Boolean {
        return frameStore.hasLocalOnlyAfter(sequence)
    }

    /**
     * Lowercase hex with two digits per byte. Adding 0x100 and dropping the first character pads
     * each byte, so 0x05 becomes 105 and then 05, and 0xff becomes 1ff and then ff.
     */
    private fun sha256Hex(bytes: ByteArray): String {
        val digest = synchronized(sha256Digest) {
            sha256Digest.reset()
            sha256Digest.digest(bytes)
        }
        return digest.joinToString(separator = "") { byte ->
            ((byte.toInt() and 0xff) + 0x100).toString(16).substring(1)
        }
    }

    /**
     * Replays stored frames for the given sequences over the current stream. Duplicates are
     * removed and the rest sorted. More than 2000 frames defers to finish. Any sequence absent
     * from the store marks replay unavailable before anything is sent. Otherwise it arms the
     * zero-time fence, sends a ReplayBegin for every range, each frame as FRAME_KIND_REPLAY, then
     * a ReplayEnd for every range.
     */
    private fun replayMissingSequences(missingSequences: List<Long>): ReplayAttemptOutcome {
        val sender = outbound ?: return ReplayAttemptOutcome.TRANSIENT_FAILURE
        if (missingSequences.isEmpty()) {
            return ReplayAttemptOutcome.COMPLETE
        }
        // Example: 5, 3, 4, 5, 9 becomes 3, 4, 5, 9.
        val requested = missingSequences.distinct().sorted()
        if (requested.size > MAX_REPLAY_FRAMES_PER_ATTEMPT) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=replay_deferred reason=missing_range_too_large" +
                    " requested=${formatSequenceSummary(requested)}" +
                    " max=$MAX_REPLAY_FRAMES_PER_ATTEMPT" +
                    " action=finish_missing_ranges_or_recovery " +
                    grpcDiagnosticContext(),
            )
            return ReplayAttemptOutcome.DEFERRED_TO_FINISH
        }
        val unavailable = requested.filterNot(frameStore::hasFrame)
        if (unavailable.isNotEmpty()) {
            replayRecovery.markReplayUnavailable()
            RecordingDiagnosticLogger.e(
                TAG,
                "event=replay_unavailable replayFailureReason=frame_index_missing" +
                    " unavailable=${formatSequenceSummary(unavailable)}" +
                    " requested=${formatSequenceSummary(requested)} " +
                    grpcDiagnosticContext(),
            )
            return ReplayAttemptOutcome.UNAVAILABLE
        }
        val replayRanges = sequencesToRanges(requested)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=replay_start replayFrameCount=${requested.size}" +
                " first=${requested.firstOrNull() ?: 0L}" +
                " last=${requested.lastOrNull() ?: 0L}" +
                " replayRanges=${formatLongRanges(replayRanges)} " +
                grpcDiagnosticContext(),
        )
        armZeroTimePartialRecoveryFence(requested.maxOrNull() ?: 0L, "replay")
        replayRanges.forEach { range -> sendReplayBoundary(range, begin = true) }
        requested.forEach { sequence ->
            val stored = frameStore.readFrame(sequence)
            if (stored == null) {
                replayRecovery.markReplayUnavailable()
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=replay_frame_send_failed sequence=$sequence" +
                        " replayFailureReason=frame_index_missing ${grpcDiagnosticContext()}",
                )
                return ReplayAttemptOutcome.UNAVAILABLE
            }
            if (!sendReplayFrame(sender, stored)) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=replay_frame_send_failed sequence=${stored.sequence}" +
                        " replayFailureReason=send_failed ${grpcDiagnosticContext()}",
                )
                return ReplayAttemptOutcome.TRANSIENT_FAILURE
            }
            frameStore.markLocalOnlySent(stored.sequence)
        }
        replayRanges.forEach { range -> sendReplayBoundary(range, begin = false) }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=replay_complete replayFrameCount=${requested.size}" +
                " replayRanges=${formatLongRanges(replayRanges)} " +
                grpcDiagnosticContext(),
        )
        return ReplayAttemptOutcome.COMPLETE
    }

    /**
     * Sends one stored frame as FRAME_KIND_REPLAY, with a message id derived from its sequence.
     * Build or send failures return false.
     */
    private fun sendReplayFrame(
        sender: StreamObserver<ClientMessage>,
        cached: RealtimeStoredFrame,
    ): Boolean {
        return runCatching {
            val frame = AudioFrame.newBuilder()
                .setSequence(cached.sequence)
                .setRecordElapsedMs(cached.recordElapsedMs)
                .setDurationMs(cached.durationMs)
                .setPayload(UnsafeByteOperations.unsafeWrap(cached.payload))
                .setPayloadSha256(cached.payloadSha256)
                .setFrameKind(FrameKind.FRAME_KIND_REPLAY)
                .build()
            val message = ClientMessage.newBuilder()
                .setRecordId(recordId)
                .setSessionId(sessionId)
                .setClientMessageId("android_replay_${cached.sequence}")
                .setClientTimeMs(System.currentTimeMillis())
                .setAudioFrame(frame)
                .build()
            sendClientMessage(sender, message, action = "audio_frame_replay")
        }.onFailure { throwable ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=replay_frame_build_failed sequence=${cached.sequence}" +
                    " replayFailureReason=message_build_failed" +
                    " message=${throwable.message.orEmpty()} " +
                    grpcDiagnosticContext(),
                throwable,
            )
        }.getOrDefault(false)
    }

    /**
     * Turns a resume decision into an action through RealtimeResumeReplayPolicy. DEFER_TO_FINISH
     * continues live and reports the sequences to onResumeRequired. CONTINUE_LIVE needs no replay.
     * Otherwise the planned sequences are reported and replayed. It returns false only when replay
     * is unavailable (after telling the server and onError) or a send failed; in those cases
     * awaitingReplayBeforeLive stays as the plan set it.
     */
    private fun replayForResumeDecision(decision: ResumeDecision): Boolean {
        val expandedMissing = expandMissingSequences(decision.missingRanges)
        // For replay_required decisions, frames present locally within the missing ranges, up to
        // 2000, are offered to the planner.
        val durableReplaySequences = if (decision.replayFromDurable && decision.missingRanges.isNotEmpty()) {
            storedSequencesWithin(decision.missingRanges)
        } else {
            emptyList()
        }
        val replayPlan = RealtimeResumeReplayPolicy.plan(
            decision = decision,
            explicitMissingSequences = expandedMissing,
            durableReplaySequences = durableReplaySequences,
            missingFrameCount = missingRangeFrameCount(decision.missingRanges),
            maxReplaySequences = REPLAY_MAX_FRAME_COUNT
        )
        if (replayPlan.action == RealtimeResumeReplayAction.DEFER_TO_FINISH) {
            awaitingReplayBeforeLive = false
            RecordingDiagnosticLogger.w(
                TAG,
                "event=replay_deferred reason=${decision.reason} " +
                    "replayFailureReason=missing_range_too_large " +
                    "missingRanges=${formatRanges(decision.missingRanges)} " +
                    "max=$REPLAY_MAX_FRAME_COUNT replayBefore=${decision.replayBeforeContinue} " +
                    "replayFromDurable=${decision.replayFromDurable} " +
                    "action=continue_live_finish_missing_ranges_or_recovery ${grpcDiagnosticContext()}"
            )
            if (replayPlan.callbackSequences.isNotEmpty()) {
                callbacks?.let { activeCallbacks ->
                    try {
                        activeCallbacks.onResumeRequired(decision.reason, replayPlan.callbackSequences)
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=resume_replay_deferred " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
            }
            return true
        }
        // Set from the plan before the replay, so live frames arriving meanwhile are staged.
        awaitingReplayBeforeLive = replayPlan.awaitingReplayBeforeLive
        if (replayPlan.action == RealtimeResumeReplayAction.CONTINUE_LIVE) {
            awaitingReplayBeforeLive = false
            RecordingDiagnosticLogger.i(
                TAG,
                "event=replay_skip " +
                    "reason=${replayPlan.skipReason.ifBlank { "no_replay_needed" }} " +
                    "decision=${decision.reason} replayBefore=${decision.replayBeforeContinue} " +
                    "missingRanges=${formatRanges(decision.missingRanges)} replayFrameCount=0 " +
                    "replayFromDurable=${decision.replayFromDurable} durable=${decision.lastDurableSequence} " +
                    grpcDiagnosticContext()
            )
            return true
        }
        val replaySequences = replayPlan.replaySequences
        val replayMax = replaySequences.maxOrNull() ?: 0L
        armZeroTimePartialRecoveryFence(replayMax, "resume_replay")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=replay_plan reason=${decision.reason} " +
                "replayBefore=${decision.replayBeforeContinue} " +
                "replayFromDurable=${decision.replayFromDurable} " +
                "durable=${decision.lastDurableSequence} " +
                "missingRanges=${formatRanges(decision.missingRanges)} " +
                "explicitMissing=${expandedMissing.size} durableReplay=${durableReplaySequences.size} " +
                "replayFrameCount=${replaySequences.size} " +
                "first=${replaySequences.firstOrNull() ?: 0L} last=${replaySequences.lastOrNull() ?: 0L} " +
                grpcDiagnosticContext()
        )
        callbacks?.let { activeCallbacks ->
            try {
                activeCallbacks.onResumeRequired(decision.reason, replaySequences)
            } catch (e: Throwable) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=resume_replay_required " +
                        "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                    e
                )
            }
        }
        when (replayMissingSequences(replaySequences)) {
            ReplayAttemptOutcome.COMPLETE -> {
                awaitingReplayBeforeLive = false
                return true
            }
            ReplayAttemptOutcome.DEFERRED_TO_FINISH -> {
                awaitingReplayBeforeLive = false
                return true
            }
            ReplayAttemptOutcome.UNAVAILABLE -> {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=replay_failed reason=${decision.reason} " +
                        "replayFailureReason=local_frame_cache_missing " +
                        "missingRanges=${formatRanges(decision.missingRanges)} " +
                        "replayFrameCount=${replaySequences.size} ${grpcDiagnosticContext()}"
                )
                sendReplayUnavailable(decision.missingRanges, "local frame cache missing")
                callbacks?.let { activeCallbacks ->
                    try {
                        activeCallbacks.onError(
                            "replay unavailable for missing sequences: ${formatSequenceSummary(replaySequences)}"
                        )
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=resume_replay_unavailable " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
                return false
            }
            ReplayAttemptOutcome.TRANSIENT_FAILURE -> {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=replay_failed reason=${decision.reason} " +
                        "replayFailureReason=send_failed missingRanges=${formatRanges(decision.missingRanges)} " +
                        "replayFrameCount=${replaySequences.size} ${grpcDiagnosticContext()}"
                )
                callbacks?.let { activeCallbacks ->
                    try {
                        activeCallbacks.onError(
                            "replay send failed for missing sequences: ${formatSequenceSummary(replaySequences)}"
                        )
                    } catch (e: Throwable) {
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=resume_replay_failed " +
                                "recordId=${recordId.takeLast(8).ifBlank { "-" }} message=${e.message ?: ""}",
                            e
                        )
                    }
                }
                return false
            }
        }
    }

    /**
     * Runs replay and then backlog upload on Dispatchers.IO. Returns false if either step cannot
     * proceed.
     */
    private suspend fun processResumeReplayAndBacklogOnIo(decision: ResumeDecision): Boolean =
        withContext(Dispatchers.IO) {
            if (!replayForResumeDecision(decision)) {
                return@withContext false
            }
            if (!uploadResumeBacklogForDecision(decision)) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_resume_backlog_upload_failed reason=${decision.reason} " +
                        "missingRanges=${formatRanges(decision.missingRanges)} " +
                        "sentSeq=${sentFrameSequence()} ack=$lastKnownServerAck " +
                        "durable=$lastDurableSequence ${grpcDiagnosticContext()}"
                )
                return@withContext false
            }
            true
        }

    /**
     * When the decision requires replay before live, staged frames after the ack are uploaded now.
     * Otherwise the missing ranges are recorded as pending recovery, with replay marked
     * unavailable when they contain any sequence. The staged backlog is left for full-audio
     * fallback, so live streaming resumes first.
     */
    private fun uploadResumeBacklogForDecision(decision: ResumeDecision): Boolean {
        val expandedReplaySequences = expandMissingSequences(decision.missingRanges)
        if (RealtimeResumeReplayPolicy.mustReplayBeforeLive(decision)) {
            return uploadLocalOnlyFramesAfter(lastKnownServerAck)
        }
        markRecoveryPending(
            source = decision.reason,
            reason = decision.reason,
            ranges = decision.missingRanges,
            markReplayUnavailable = expandedReplaySequences.isNotEmpty()
        )
        markLocalOnlyBacklogForFallback("resume_live_first")
        return true
    }

    /**
     * Stored sequences that fall inside any of the ranges, ascending, limited to the first 2000.
     */
    private fun storedSequencesWithin(ranges: List<SequenceRange>): List<Long> {
        val normalizedRanges = ranges.toLongRanges()
        if (normalizedRanges.isEmpty()) return emptyList()
        return frameStore.sequences()
            .asSequence()
            .filter { sequence -> normalizedRanges.any { range -> sequence in range } }
            .sorted()
            .take(REPLAY_MAX_FRAME_COUNT)
            .toList()
    }

    /**
     * Example: fence 500 with ack 480 routes zero-time partials as ghosts. At ack 501 they are no
     * longer ghosts, because applyAck clears the fence.
     */
    private fun shouldTreatZeroTimePartialAsGhost(): Boolean {
        val fenceSequence = zeroTimePartialReplayFenceSequence
        return reconnecting || (fenceSequence > 0L && lastKnownServerAck <= fenceSequence)
    }

    /**
     * Only raises the fence and ignores sequences of 0 or below. It logs only when the value
     * changed.
     */
    private fun armZeroTimePartialRecoveryFence(sequence: Long, reason: String) {
        if (sequence <= 0L) return
        val previous = zeroTimePartialReplayFenceSequence
        zeroTimePartialReplayFenceSequence = maxOf(previous, sequence)
        if (zeroTimePartialReplayFenceSequence != previous) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=grpc_zero_time_partial_fence_arm reason=$reason fence=$zeroTimePartialReplayFenceSequence ack=$lastKnownServerAck"
            )
        }
    }

    private fun clearZeroTimePartialReplayFence(reason: String) {
        if (zeroTimePartialReplayFenceSequence <= 0L) return
        RecordingDiagnosticLogger.i(
            TAG,
            "event=grpc_zero_time_partial_fence_clear reason=$reason ack=$lastKnownServerAck fence=$zeroTimePartialReplayFenceSequence"
        )
        zeroTimePartialReplayFenceSequence = 0L
    }

    /**
     * Marks replay unavailable locally even without a stream, then tells the server which ranges
     * cannot be replayed.
     */
    private fun sendReplayUnavailable(ranges: List<SequenceRange>, reason: String) {
        replayRecovery.markReplayUnavailable()
        val activeOutbound = outbound ?: return
        RecordingDiagnosticLogger.w(
            TAG,
            "event=replay_unavailable_send reason=${reason.replace(' ', '_')} " +
                "missingRanges=${formatRanges(ranges)} replayFailureReason=${reason.replace(' ', '_')} " +
                grpcDiagnosticContext()
        )
        val msg = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId("android_replay_unavailable_${System.currentTimeMillis()}")
            .setClientTimeMs(System.currentTimeMillis())
            .setReplayUnavailable(ReplayUnavailable.newBuilder().addAllMissingRanges(ranges).setReason(reason).build())
            .build()
        grpcMessageLogger.logClientControlMessage("replay_unavailable_send", msg)
        sendClientMessage(activeOutbound, msg, "replay_unavailable_send")
    }

    /**
     * Sends ReplayBegin or ReplayEnd for one range. The message id contains the kind and both
     * bounds.
     */
    private fun sendReplayBoundary(range: LongRange, begin: Boolean): Boolean {
        val activeOutbound = outbound ?: return false
        val builder = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId("android_replay_${if (begin) "begin" else "end"}_${range.first}_${range.last}")
            .setClientTimeMs(System.currentTimeMillis())
        if (begin) {
            builder.setReplayBegin(ReplayBegin.newBuilder().setFromSequence(range.first).setToSequence(range.last).build())
        } else {
            builder.setReplayEnd(ReplayEnd.newBuilder().setFromSequence(range.first).setToSequence(range.last).build())
        }
        val msg = builder.build()
        grpcMessageLogger.logClientControlMessage("replay_boundary_${if (begin) "begin" else "end"}", msg)
        return sendClientMessage(activeOutbound, msg, "replay_boundary_${if (begin) "begin" else "end"}")
    }

    /**
     * Reads a stored frame and sends it with the given kind. Returns null if there is no stream,
     * no such frame, or the send fails. A LIVE send advances lastLiveFrameSentSequence.
     */
    private fun sendStoredFrame(sequence: Long, kind: FrameKind): RealtimeStoredFrame? {
        val outbound = outbound ?: return null
        val frame = frameStore.readFrame(sequence) ?: return null
        val audioFrame = AudioFrame.newBuilder()
            .setSequence(frame.sequence)
            .setRecordElapsedMs(frame.recordElapsedMs)
            .setDurationMs(frame.durationMs)
            .setPayload(UnsafeByteOperations.unsafeWrap(frame.payload))
            .setPayloadSha256(frame.payloadSha256)
            .setFrameKind(kind)
            .build()
        val outboundMessage = ClientMessage.newBuilder()
            .setRecordId(recordId)
            .setSessionId(sessionId)
            .setClientMessageId(
                when (kind) {
                    FrameKind.FRAME_KIND_REPLAY -> "android_replay_${frame.sequence}"
                    else -> "android_frame_${frame.sequence}"
                },
            )
            .setClientTimeMs(System.currentTimeMillis())
            .setAudioFrame(audioFrame)
            .build()
        val frameAction = "stored_frame_${kind.name.lowercase()}"
        val sent = sendClientMessage(
            sender = outbound,
            message = outboundMessage,
            action = frameAction,
        )
        if (!sent) {
            val context = grpcDiagnosticContext()
            RecordingDiagnosticLogger.e(
                TAG,
                "event=stored_frame_send_failed seq=$sequence kind=$kind $context",
            )
            return null
        }
        logAudioFrameSend(
            sequence = frame.sequence,
            payloadBytes = frame.payload.size,
            kind = kind,
        )
        if (kind == FrameKind.FRAME_KIND_LIVE) {
            lastLiveFrameSentSequence = max(lastLiveFrameSentSequence, frame.sequence)
        }
        return frame
    }

    /**
     * Sends on the current outbound stream, or returns false when there is none.
     */
    private fun sendClientMessage(
        message: ClientMessage,
        action: String,
    ): Boolean {
        val sender = outbound ?: return false
        return sendClientMessage(sender, message, action)
    }

    /**
     * Every outbound message passes through here under outboundSendLock. Exceptions are logged
     * with a payload description and turned into false.
     */
    private fun sendClientMessage(
        sender: StreamObserver<ClientMessage>,
        message: ClientMessage,
        action: String,
    ): Boolean =
        runCatching {
            synchronized(outboundSendLock) {
                sender.onNext(message)
            }
            true
        }.onFailure { error ->
            val payload = grpcMessageLogger.describeClientPayload(message)
            RecordingDiagnosticLogger.e(
                TAG,
                "event=grpc_send_failed action=$action $payload message=${error.message.orEmpty()} ${grpcDiagnosticContext()}",
                error,
            )
        }.getOrDefault(false)

    /**
     * Uploads staged LOCAL_ONLY frames after the given sequence as live frames, within the free
     * live window and at most 2000. It returns false while awaiting replay before live, or when a
     * frame cannot be sent. A full window signals a 750 ms hold and returns true, as does having
     * nothing to send. Example: 40 pending leaves 110 slots, so at most 110 frames are sent.
     */
    private fun uploadLocalOnlyFramesAfter(sequence: Long): Boolean {
        if (awaitingReplayBeforeLive) return false
        val slots = liveSendWindowSlots()
        if (slots <= 0) {
            signalBackpressure(
                reason = "local_only_upload_window_full",
                retryAfterMs = RECOVERY_DELAY_MS,
                sequence = lastLiveFrameSentSequence,
                pendingFrames = livePendingFrameCount(),
            )
            return true
        }
        val sequences = frameStore.localOnlySequencesAfter(
            sequence = sequence,
            limit = min(MAX_REPLAY_FRAMES, slots),
        )
        if (sequences.isEmpty()) return true
        RecordingDiagnosticLogger.i(
            TAG,
            "event=local_only_upload_start replayFrameCount=${sequences.size} first=${sequences.first()} last=${sequences.last()} slots=$slots ${grpcDiagnosticContext()}",
        )
        for (sequence in sequences) {
            val frame = sendStoredFrame(
                sequence = sequence,
                kind = FrameKind.FRAME_KIND_LIVE,
            ) ?: return false
            frameStore.markLocalOnlySent(sequence)
            sentFrameCache.put(frame.sequence, frame.payload.size) {
                grpcDiagnosticContext()
            }
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=local_only_upload_complete replayFrameCount=${sequences.size} ${grpcDiagnosticContext()}",
        )
        return true
    }

    /**
     * Records the staged backlog between the last live send and the store's last sequence with
     * replayRecovery. It logs only when replayRecovery returns an event.
     */
    private fun markLocalOnlyBacklogForFallback(source: String) {
        val cachedLastSequence = frameStore.lastSequence()
        val event = replayRecovery.markLocalOnlyBacklog(
            source = source,
            lastLiveFrameSentSequence = lastLiveFrameSentSequence,
            backlogLastSequence = cachedLastSequence,
        ) ?: return
        RecordingDiagnosticLogger.w(
            TAG,
            "event=local_only_backlog_pending source=${event.source} from=${event.fromSequence} to=${event.toSequence} action=continue_live_full_audio_fallback_on_finish ${grpcDiagnosticContext()}",
        )
    }

    /**
     * Registers missing ranges as pending recovery and reports their sequences to
     * onResumeRequired. It returns silently when replayRecovery returns no event.
     */
    private fun markRecoveryPending(
        source: String,
        reason: String,
        ranges: List<SequenceRange>,
        markReplayUnavailable: Boolean,
    ) {
        val event = replayRecovery.markRecoveryPending(
            source = source,
            reason = reason.ifBlank { source },
            ranges = ranges.toLongRanges(),
            markReplayUnavailable = markReplayUnavailable,
        ) ?: return
        val sequenceRanges = event.ranges.toSequenceRanges()
        if (event.replayUnavailableMarked) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=recovery_pending_mark_replay_unavailable source=${event.source} reason=${event.reason} missingRanges=${formatRanges(sequenceRanges)} action=full_audio_fallback_on_finish ${grpcDiagnosticContext()}",
            )
        }
        if (event.shouldLog) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=recovery_pending source=${event.source} reason=${event.reason} missingRanges=${formatRanges(sequenceRanges)} missingCount=${event.missingSequences.size} replayUnavailableForFinish=${event.replayUnavailableForFinish} action=continue_live_finish_or_recovery ${grpcDiagnosticContext()}",
            )
        }
        val callbackName = "${event.source}_missing"
        val activeCallbacks = callbacks
        if (activeCallbacks != null) {
            try {
                activeCallbacks.onResumeRequired(event.reason, event.missingSequences)
            } catch (error: Throwable) {
                val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                    error,
                )
            }
        }
    }

    private fun rememberReplayAttemptedRanges(ranges: List<LongRange>) {
        replayRecovery.rememberReplayAttemptedRanges(ranges)
    }

    /**
     * Lets replayRecovery drop pending ranges that the ack or received ranges now cover, logging
     * the ranges before and after.
     */
    private fun prunePendingRecoveryRanges(
        contiguousAckSequence: Long,
        receivedRanges: List<SequenceRange>,
    ) {
        val event = replayRecovery.prunePendingRecoveryRanges(
            contiguousAckSequence = contiguousAckSequence,
            receivedRanges = receivedRanges,
        ) ?: return
        RecordingDiagnosticLogger.i(
            TAG,
            "event=recovery_pending_prune before=${formatLongRanges(event.before)} after=${formatLongRanges(event.after)} ${grpcDiagnosticContext()}",
        )
    }

    /**
     * Handles missing ranges reported by the server. replayRecovery.missingRangesToReplay filters
     * them first, and if nothing is left the method returns true. For sources the policy replays
     * immediately, ranges are replayed now; unless the send failed transiently, they are
     * remembered as attempted and registered as pending recovery. For other sources, local-only
     * uploads are blocked while the replay runs, and requests over 2000 frames are only reported.
     * Returns true when the replay completed, was deferred or was not needed.
     */
    private fun replayMissingRangesIfNeeded(
        source: String,
        reason: String,
        ranges: List<SequenceRange>,
    ): Boolean {
        if (ranges.isEmpty()) return true
        val missingRanges = replayRecovery.missingRangesToReplay(ranges)
        if (missingRanges.isEmpty()) return true
        val replayableRanges = missingRanges.toSequenceRanges()
        val replayReason = reason.ifBlank { source }
        if (RealtimeMissingRangeReplayPolicy.shouldReplayImmediately(source)) {
            val replayOutcome = replayMissingRangesNow(source, replayReason, replayableRanges)
            // A transient failure records nothing, so the same ranges can be tried again when they
            // are next reported.
            val attemptedRanges = when (replayOutcome) {
                ReplayAttemptOutcome.COMPLETE,
                ReplayAttemptOutcome.DEFERRED_TO_FINISH,
                -> replayableRanges.toLongRanges()
                ReplayAttemptOutcome.UNAVAILABLE -> replayableRanges.toLongRanges()
                ReplayAttemptOutcome.TRANSIENT_FAILURE -> emptyList()
            }
            if (attemptedRanges.isNotEmpty()) {
                rememberReplayAttemptedRanges(attemptedRanges)
                markRecoveryPending(
                    source = source,
                    reason = replayReason,
                    ranges = attemptedRanges.toSequenceRanges(),
                    markReplayUnavailable = replayOutcome == ReplayAttemptOutcome.UNAVAILABLE,
                )
            }
            return replayOutcome == ReplayAttemptOutcome.COMPLETE ||
                replayOutcome == ReplayAttemptOutcome.DEFERRED_TO_FINISH
        }
        // Local-only uploads stay blocked until the missing ranges have been replayed.
        awaitingReplayBeforeLive = true
        // Over 2000 frames, the block is lifted again and the sequences are only reported, leaving
        // recovery to finish.
        if (missingRangeFrameCount(replayableRanges) > MAX_REPLAY_FRAMES) {
            awaitingReplayBeforeLive = false
            val replayFailureReason = "missing_range_too_large"
            RecordingDiagnosticLogger.w(
                TAG,
                "event=${source}_missing_replay reason=$replayReason missingRanges=${formatRanges(replayableRanges)} replayFrameCount>${MAX_REPLAY_FRAMES} replayOk=false replayDeferred=true replayFailureReason=$replayFailureReason action=finish_missing_ranges_or_recovery ${grpcDiagnosticContext()}",
            )
            val missingSequences = expandMissingSequences(replayableRanges)
            if (missingSequences.isNotEmpty()) {
                val callbackName = "${source}_missing"
                val activeCallbacks = callbacks
                if (activeCallbacks != null) {
                    try {
                        activeCallbacks.onResumeRequired(replayReason, missingSequences)
                    } catch (error: Throwable) {
                        val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                            error,
                        )
                    }
                }
            }
            return true
        }
        val missingSequences = expandMissingSequences(replayableRanges)
        if (missingSequences.isEmpty()) {
            awaitingReplayBeforeLive = false
            return true
        }
        val zeroTimeFenceSequence = missingSequences.maxOrNull()
            ?: 0L
        armZeroTimePartialRecoveryFence(
            sequence = zeroTimeFenceSequence,
            reason = "${source}_missing",
        )
        val replayOutcome = replayMissingSequences(missingSequences)
        val replayOk = replayOutcome == ReplayAttemptOutcome.COMPLETE ||
            replayOutcome == ReplayAttemptOutcome.DEFERRED_TO_FINISH
        // After UNAVAILABLE or TRANSIENT_FAILURE the block stays set. uploadLocalOnlyFramesAfter
        // keeps refusing until a later replay succeeds or a session update clears it.
        if (replayOk) {
            awaitingReplayBeforeLive = false
        }
        val replayFailureReason = failureReason(replayOutcome)
        RecordingDiagnosticLogger.w(
            TAG,
            "event=${source}_missing_replay reason=$replayReason missingRanges=${formatRanges(replayableRanges)} replayFrameCount=${missingSequences.size} replayOk=$replayOk replayOutcome=$replayOutcome replayFailureReason=$replayFailureReason ${grpcDiagnosticContext()}",
        )
        val missingCallbackName = "${source}_missing"
        val missingCallbacks = callbacks
        if (missingCallbacks != null) {
            try {
                missingCallbacks.onResumeRequired(replayReason, missingSequences)
            } catch (error: Throwable) {
                val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=grpc_callback_failed name=$missingCallbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                    error,
                )
            }
        }
        when (replayOutcome) {
            ReplayAttemptOutcome.COMPLETE,
            ReplayAttemptOutcome.DEFERRED_TO_FINISH,
            -> Unit
            ReplayAttemptOutcome.UNAVAILABLE -> {
                sendReplayUnavailable(
                    ranges = replayableRanges,
                    reason = "local frame cache missing",
                )
                val callbackName = "${source}_replay_unavailable"
                val activeCallbacks = callbacks
                if (activeCallbacks != null) {
                    try {
                        activeCallbacks.onError("replay unavailable for missing sequences: ${formatSequenceSummary(missingSequences)}")
                    } catch (error: Throwable) {
                        val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                            error,
                        )
                    }
                }
            }
            ReplayAttemptOutcome.TRANSIENT_FAILURE -> {
                val callbackName = "${source}_replay_failed"
                val activeCallbacks = callbacks
                if (activeCallbacks != null) {
                    try {
                        activeCallbacks.onError("replay send failed for missing sequences: ${formatSequenceSummary(missingSequences)}")
                    } catch (error: Throwable) {
                        val recordSuffix = recordId.takeLast(8).ifBlank { "-" }
                        RecordingDiagnosticLogger.e(
                            TAG,
                            "event=grpc_callback_failed name=$callbackName recordId=$recordSuffix message=${error.message.orEmpty()}",
                            error,
                        )
                    }
                }
            }
        }
        return replayOk
    }

    /**
     * Replays ranges directly, deferring above 2000 frames, and tells the server when a frame is
     * missing locally. Unlike the blocking path in replayMissingRangesIfNeeded, it leaves
     * awaitingReplayBeforeLive alone and makes no callbacks.
     */
    private fun replayMissingRangesNow(
        source: String,
        reason: String,
        ranges: List<SequenceRange>
    ): ReplayAttemptOutcome {
        if (ranges.isEmpty()) return ReplayAttemptOutcome.COMPLETE
        if (missingRangeFrameCount(ranges) > MAX_REPLAY_FRAMES) {
            RecordingDiagnosticLogger.w(
                "AsrStreamController",
                "event=${source}_missing_replay " +
                    "reason=$reason " +
                    "missingRanges=${formatRanges(ranges)} " +
                    "replayFrameCount>2000 " +
                    "replayOk=false " +
                    "replayDeferred=true " +
                    "replayFailureReason=missing_range_too_large " +
                    "action=finish_missing_ranges_or_recovery " +
                    grpcDiagnosticContext()
            )
            return ReplayAttemptOutcome.DEFERRED_TO_FINISH
        }
        val missingSequences = expandMissingSequences(ranges)
        if (missingSequences.isEmpty()) return ReplayAttemptOutcome.COMPLETE
        armZeroTimePartialRecoveryFence(missingSequences.maxOrNull() ?: 0L, "${source}_missing")
        val outcome = replayMissingSequences(missingSequences)
        val replayOk = outcome == ReplayAttemptOutcome.COMPLETE ||
            outcome == ReplayAttemptOutcome.DEFERRED_TO_FINISH
        RecordingDiagnosticLogger.w(
            "AsrStreamController",
            "event=${source}_missing_replay " +
                "reason=$reason " +
                "missingRanges=${formatRanges(ranges)} " +
                "replayFrameCount=${missingSequences.size} " +
                "replayOk=$replayOk " +
                "replayOutcome=$outcome " +
                "replayFailureReason=${failureReason(outcome)} " +
                grpcDiagnosticContext()
        )
        if (outcome == ReplayAttemptOutcome.UNAVAILABLE) {
            sendReplayUnavailable(ranges, "local frame cache missing")
        }
        return outcome
    }

    /**
     * Both range helpers limit their work to MAX_REPLAY_FRAMES through
     * RealtimeRecoveryRangePolicy.
     */
    private fun missingRangeFrameCount(ranges: List<SequenceRange>): Int {
        return RealtimeRecoveryRangePolicy.replayFrameCount(ranges, MAX_REPLAY_FRAMES)
    }

    private fun expandMissingSequences(ranges: List<SequenceRange>): List<Long> {
        return RealtimeRecoveryRangePolicy.expandMissingSequences(ranges, MAX_REPLAY_FRAMES)
    }

    /**
     * Converts an asset status into the finish result; a blank fallback reason becomes null.
     */
    private fun AssetStatus.toGrpcFinishResult(): RealtimeGrpcFinishResult {
        return RealtimeGrpcFinishResult(
            status = status,
            missingRanges = missingRangesList.map { it.toRealtimeAckRange() },
            fullAudioFallbackRequired = fullAudioFallbackRequired,
            fallbackReason = fallbackReason.ifBlank { null },
            contiguousAckSequence = contiguousAckSequence,
            lastFrameSequence = lastFrameSequence
        )
    }

    private fun sequencesToRanges(sequences: List<Long>): List<LongRange> {
        return RealtimeRecoveryRangePolicy.sequencesToRanges(sequences)
    }

    /**
     * Status.fromThrowable reports UNKNOWN for throwables that carry no gRPC status.
     */
    private fun grpcStatusDetail(error: Throwable): String {
        val status = Status.fromThrowable(error)
        return "grpcStatus=${status.code} grpcDescription=${status.description.orEmpty().ifBlank { "-" }}"
    }

    /**
     * One-line key=value summary appended to many log lines. It covers the session id tails,
     * watermarks, cache and store sizes, connection flags, and up to four ranges each of pending
     * and attempted recovery.
     */
    internal fun grpcDiagnosticContext(): String {
        val cacheSnapshot = sentFrameCache.snapshot()
        return buildString {
            append("recordId=")
            append(recordId.takeLast(8).ifBlank { "-" })
            append(" traceId=")
            append(traceId.ifBlank { "-" })
            append(" sessionId=")
            append(sessionId.takeLast(8).ifBlank { "-" })
            append(" clientConnectionId=")
            append(currentClientConnectionId.takeLast(12).ifBlank { "-" })
            append(" resumeAttempt=")
            append(currentResumeAttempt)
            append(" clientLastSequence=")
            append(sentFrameSequence())
            append(" lastKnownServerAck=")
            append(lastKnownServerAck)
            append(" contiguousAckSequence=")
            append(lastKnownServerAck)
            append(" lastDurableSequence=")
            append(lastDurableSequence)
            append(" lastServerReceivedSequence=")
            append(lastServerReceivedSequence)
            append(" firstCachedSequence=")
            append(cacheSnapshot.firstSequence)
            append(" cacheFrames=")
            append(cacheSnapshot.frames)
            append(" cacheBytes=")
            append(cacheSnapshot.bytes)
            append(" frameStoreLastSeq=")
            append(frameStore.lastSequence())
            append(" localFileSize=")
            append(frameStore.payloadBytes())
            append(" frameIndexVersion=1")
            append(" connected=")
            append(connected)
            append(" reconnecting=")
            append(reconnecting)
            append(" awaitingReplayBeforeLive=")
            append(awaitingReplayBeforeLive)
            append(" pendingRecoveryRanges=")
            append(formatLongRanges(pendingRecoveryRanges, limit = 4))
            append(" replayAttemptedRanges=")
            append(formatLongRanges(replayAttemptedRanges, limit = 4))
        }
    }

    /**
     * Backoff: 800 ms doubled per attempt, with at most three doublings, capped at 6400. Attempts
     * 1, 2, 3 and 4 give 800, 1600, 3200 and 6400 ms, and later attempts stay at 6400.
     */
    internal fun reconnectDelayMs(attempt: Int): Long =
        (RECONNECT_DELAY_MS * (1L shl (attempt - 1).coerceAtMost(3))).coerceAtMost(MAX_RECONNECT_DELAY_MS)

    private fun logAudioFrameSend(
        sequence: Long,
        payloadBytes: Int,
        kind: FrameKind
    ) {
        deferredSendLogger.logAudioFrameSend(
            sequence = sequence,
            payloadBytes = payloadBytes,
            kind = kind,
            context = deferredSendLogContext()
        )
    }

    private fun logLiveSendDeferredGate(reason: String, payloadBytes: Int) {
        deferredSendLogger.logLiveSendDeferredGate(
            reason = reason,
            payloadBytes = payloadBytes,
            context = deferredSendLogContext()
        )
    }

    private fun logLocalStage(sequence: Long, payloadBytes: Int) {
        deferredSendLogger.logLocalStage(
            sequence = sequence,
            payloadBytes = payloadBytes,
            context = deferredSendLogContext()
        )
    }

    /**
     * Snapshot of the cursor, watermarks and flags for the deferred-send logger. It builds the
     * full diagnostic context on every call.
     */
    private fun deferredSendLogContext(): RealtimeDeferredSendLogContext =
        RealtimeDeferredSendLogContext(
            recordId = recordId,
            sessionId = sessionId,
            nextSequence = nextSequence,
            lastKnownServerAck = lastKnownServerAck,
            lastDurableSequence = lastDurableSequence,
            outboundPresent = outbound != null,
            connected = connected,
            reconnecting = reconnecting,
            awaitingReplayBeforeLive = awaitingReplayBeforeLive,
            diagnosticContext = grpcDiagnosticContext()
        )

    /**
     * Log text for an outcome. COMPLETE and DEFERRED_TO_FINISH have no failure reason and map to a
     * dash.
     */
    private fun failureReason(outcome: ReplayAttemptOutcome): String {
        return when (outcome) {
            ReplayAttemptOutcome.COMPLETE,
            ReplayAttemptOutcome.DEFERRED_TO_FINISH -> "-"
            ReplayAttemptOutcome.UNAVAILABLE -> "local_frame_cache_missing"
            ReplayAttemptOutcome.TRANSIENT_FAILURE -> "send_failed"
        }
    }
}
