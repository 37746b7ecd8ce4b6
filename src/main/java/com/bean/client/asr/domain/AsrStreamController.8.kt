package com.bean.client.asr.domain

import android.os.SystemClock
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.google.protobuf.UnsafeByteOperations
import io.grpc.ClientInterceptor
import io.grpc.Metadata
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import org.json.JSONObject
import tellavia.realtime.v1.AudioFrame
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.ErrorMessage
import tellavia.realtime.v1.FrameKind
import tellavia.realtime.v1.SequenceRange

class AsrStreamController(
    private val sessionRepository: SessionRepository,
    private val clientContextProvider: ClientContextProvider,
    private val frameStore: RealtimeFrameStore,
    private val replayRecovery: RealtimeReplayRecoveryCoordinator,
) : RealtimeAsrStream {

    private var lastDurableSequence = 0L
    private var lastKnownServerAck = 0L
    private var lastLiveFrameSentSequence = 0L
    private var lastServerReceivedSequence = 0L
    private var liveSendHoldUntilElapsedMs = 0L
    private var outbound: StreamObserver<ClientMessage>? = null
    private val sha256Digest: MessageDigest = MessageDigest.getInstance("SHA-256")
    private var recordId: String = ""
    private var sessionId: String = ""

    private enum class ReplayAttemptOutcome {
        COMPLETE,
        DEFERRED_TO_FINISH,
        UNAVAILABLE,
        TRANSIENT_FAILURE,
    }

    private suspend fun buildMetadataInterceptor(): ClientInterceptor {
        val metadata = Metadata()
        // No token means no authorization header is sent.
        val jwt = AuthTokenHolder.get().orEmpty()
        if (jwt.isNotBlank()) {
            metadata.put(AUTH_HEADER, "Bearer $jwt")
        }
        val headerUserId = sessionRepository.currentUserIdForGatewayHeader()
        // A blank user id omits the header, and the stream goes out as a guest.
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
        // A UUID with its dashes removed gives "grpc_" followed by 32 hex chars.
        val requestId = "grpc_${UUID.randomUUID().toString().replace("-", "")}"
        val clientContext = clientContextProvider.newContext(requestId = requestId)
        clientContext.toGrpcMetadataHeaders().forEach { (name, value) ->
            metadata.put(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER), value)
        }
        val tokenLength = jwt.length
        val userPresent = !headerUserId.isNullOrBlank()
        // Only tails of the user and device ids reach the log.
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

    private fun formatServerError(error: ErrorMessage): String {
        return JSONObject()
            .put("code", error.code)
            .put("message", error.message)
            .put("retryable", error.retryable)
            .toString()
    }

    private fun isBackpressureError(error: ErrorMessage): Boolean {
        val code = error.code.lowercase(Locale.ROOT)
        val message = error.message.lowercase(Locale.ROOT)
        // Backpressure requires the too_many_requests code together with one of the listed
        // phrases, both compared case-insensitively.
        return code == "too_many_requests" && (
            message.contains("backpressure") ||
                message.contains("pending payload bytes exceeded") ||
                message.contains("pending ledger frames exceeded")
        )
    }

    private fun liveSendHoldRemainingMs(): Long {
        // Uses the monotonic clock. An expired hold yields 0 rather than a negative value.
        return (liveSendHoldUntilElapsedMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
    }

    private fun livePendingFrameCount(): Long {
        // The highest of the three server-side watermarks counts as confirmed. For example, sent
        // 200 with ack 120, durable 130 and received 140 leaves 60 frames pending.
        val confirmed = max(lastKnownServerAck, max(lastDurableSequence, lastServerReceivedSequence))
            .coerceAtLeast(0L)
        return (lastLiveFrameSentSequence - confirmed).coerceAtLeast(0L)
    }

    private fun updateServerReceivedWatermark(
        sequence: Long,
        ranges: List<SequenceRange>,
        source: String,
    ) {
        // Ranges with a non-positive start or an end before the start are ignored. With no valid
        // range the ceiling is 0.
        val rangeCeiling = ranges
            .mapNotNull { range ->
                range.toSequence
                    .takeIf { range.fromSequence > 0L && range.toSequence >= range.fromSequence }
            }
            .maxOrNull() ?: 0L
        // A negative sequence counts as 0.
        val candidate = max(lastServerReceivedSequence, maxOf(sequence.coerceAtLeast(0L), rangeCeiling))
        // The watermark only moves forward, so stale or repeated reports leave it unchanged.
        if (candidate <= lastServerReceivedSequence) {
            return
        }
        val previous = lastServerReceivedSequence
        lastServerReceivedSequence = candidate
        val delta = candidate - previous
        // Logging is throttled to the first three frames, jumps of 50 or more, and multiples of
        // 50.
        if (candidate <= 3L || delta >= MAX_FRAMES_PER_ASR_ACK || candidate % MAX_FRAMES_PER_ASR_ACK == 0L) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=server_received_watermark source=$source previous=$previous next=$candidate" +
                    " contiguousAck=$lastKnownServerAck durable=$lastDurableSequence",
            )
        }
    }

    private fun liveSendWindowSlots(): Int {
        // Free live slots are the 150-frame window minus the pending frames, never below 0. For
        // example, 60 pending leaves 90 slots, and 150 or more pending leaves 0.
        return (LIVE_TRANSPORT_WINDOW - livePendingFrameCount())
            .coerceAtLeast(0L)
            .coerceAtMost(2000L)
            .toInt()
    }

    private fun hasLocalOnlyBacklogAfter(sequence: Long): Boolean {
        return frameStore.hasLocalOnlyAfter(sequence)
    }

    private fun sha256Hex(bytes: ByteArray): String {
        // MessageDigest keeps internal state, so calls are serialized on the shared instance and
        // reset before each use.
        val digest = synchronized(sha256Digest) {
            sha256Digest.reset()
            sha256Digest.digest(bytes)
        }
        return digest.joinToString(separator = "") { byte ->
            ((byte.toInt() and 0xff) + 0x100).toString(16).substring(1)
        }
    }

    private fun replayMissingSequences(missingSequences: List<Long>): ReplayAttemptOutcome {
        // Without an open stream the result is a transient failure, even for an empty request.
        val sender = outbound ?: return ReplayAttemptOutcome.TRANSIENT_FAILURE
        if (missingSequences.isEmpty()) {
            return ReplayAttemptOutcome.COMPLETE
        }
        // Duplicates are removed and the list is sorted so frames replay in ascending order. For
        // example, [5, 3, 4, 3] becomes [3, 4, 5].
        val requested = missingSequences.distinct().sorted()
        // Above 2000 distinct sequences nothing is sent and the gap is left for the finish or
        // recovery path.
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
        // Every frame is checked before any boundary goes out, so a missing index aborts before
        // the begin markers.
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
        // The fence is armed with the highest requested sequence before any replay traffic.
        armZeroTimePartialRecoveryFence(requested.maxOrNull() ?: 0L, "replay")
        // All begin boundaries precede the frames and all end boundaries follow them. An early
        // return sends no end boundary.
        replayRanges.forEach { range -> sendReplayBoundary(range, begin = true) }
        requested.forEach { sequence ->
            val stored = frameStore.readFrame(sequence)
            // A frame can still disappear between hasFrame and readFrame, which is treated as
            // unavailable.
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
            // A frame is marked sent only after its send reported success.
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

    private fun sendReplayFrame(
        sender: StreamObserver<ClientMessage>,
        cached: RealtimeStoredFrame,
    ): Boolean {
        // Any exception while building or sending becomes false, which the caller reports as a
        // transient failure.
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

    private companion object {
        const val TAG = "AsrStreamController"
        const val MAX_FRAMES_PER_ASR_ACK = 50L
        const val LIVE_TRANSPORT_WINDOW = 150L
        const val MAX_REPLAY_FRAMES_PER_ATTEMPT = 2000

        val AUTH_HEADER: Metadata.Key<String> =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)
        val USER_ID_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-user-id", Metadata.ASCII_STRING_MARSHALLER)
        val ROLE_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-user-role", Metadata.ASCII_STRING_MARSHALLER)
        val TERMINAL_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-terminal", Metadata.ASCII_STRING_MARSHALLER)
        val CLIENT_TYPE_HEADER: Metadata.Key<String> =
            Metadata.Key.of("x-client-type", Metadata.ASCII_STRING_MARSHALLER)
    }
}
