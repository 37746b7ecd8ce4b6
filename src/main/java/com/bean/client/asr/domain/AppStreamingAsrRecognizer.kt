/*
 * Streams microphone audio to a speech gateway over a two-way gRPC stream and reports partial,
 * final and completed transcripts and errors to callbacks on the main thread. start() records the
 * session and launches setup on an IO coroutine. Setup starts the recorder, opens the stream with
 * auth headers and sends a start message; audio captured before the server's ready reply is
 * buffered and flushed before live chunks flow. finish() and cancel() stop the recorder and end or
 * abort the utterance, and the finish, cancel and fail paths end in resetAfterClose(), which
 * returns the state to IDLE so start() works again. stateLock guards the lifecycle state and
 * per-utterance fields, while outboundSendLock serialises writes to the outbound stream and its
 * closing.
 */
package com.bean.client.asr.domain

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bean.client.asr.api.AppStreamingAsrCallbacks
import com.bean.client.audio.infra.PcmRecorder
import com.bean.client.audio.infra.RecordingCaptureConfig
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.google.protobuf.ByteString
import dagger.hilt.android.qualifiers.ApplicationContext
import io.grpc.ClientInterceptor
import io.grpc.Metadata
import io.grpc.Status
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import tellavia.speech.v1.AudioChunk
import tellavia.speech.v1.AudioCodec
import tellavia.speech.v1.AudioConfig
import tellavia.speech.v1.CancelUtterance
import tellavia.speech.v1.ClientMessage
import tellavia.speech.v1.EndUtterance
import tellavia.speech.v1.ErrorMessage
import tellavia.speech.v1.ServerMessage
import tellavia.speech.v1.StartUtterance

/**
 * Handles one utterance at a time: a start() while any utterance is still active is refused until
 * the reset back to IDLE.
 */
class AppStreamingAsrRecognizer @Inject constructor(
    private val sessionRepository: SessionRepository,
    @ApplicationContext context: Context
) {

    /**
     * start() moves IDLE to STARTING, the warmup flush moves STARTING to LISTENING, finish() sets
     * FINISHING and cancel() sets CANCELLED; resetAfterClose() returns any of them to IDLE.
     */
    private enum class StreamState {
        IDLE,
        STARTING,
        LISTENING,
        FINISHING,
        CANCELLED,
    }

    private val appContext = context.applicationContext
    private val clientContextProvider = ClientContextProvider(appContext)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Held around every onNext and onCompleted on the outbound observer and around transport
     * shutdown, so sends from the recorder callback and from IO coroutines never write to the
     * stream at the same time.
     */
    private val outboundSendLock = Any()
    /**
     * Checked before deciding whether to buffer, send or keep setting up, and held while the
     * per-utterance fields below are changed.
     */
    private val stateLock = Any()
    /**
     * One digest shared by all chunk hashes; sha256Hex synchronizes on it because MessageDigest is
     * not thread-safe.
     */
    private val sha256Digest = MessageDigest.getInstance("SHA-256")

    private var scope: CoroutineScope? = null
    private var callbacks: AppStreamingAsrCallbacks? = null
    private var recorder: PcmRecorder? = null
    private var transport: AppStreamingAsrGrpcTransport? = null
    private var outbound: StreamObserver<ClientMessage>? = null
    /**
     * Completed by the server's ready message; openGrpcStream also uses this instance as the
     * identity of the current session.
     */
    private var ready: CompletableDeferred<Unit>? = null
    /**
     * Completed with the server's final text, or exceptionally by fail().
     */
    private var completed: CompletableDeferred<String>? = null
    private var state: StreamState = StreamState.IDLE
    private var utteranceId: String = ""
    private var traceId: String = ""
    /**
     * Incremented before each audio chunk, so the first chunk is 1; end and cancel messages report
     * the last value used.
     */
    private var sequence: Long = 0L
    private var startedAtElapsedMs: Long = 0L
    private var latestPartial: String = ""
    /**
     * Last text handed to onTranscript, used to skip repeats.
     */
    private var lastDeliveredText: String = ""
    /**
     * Committed final segments in arrival order; currentTranscript joins them with the latest
     * partial.
     */
    private val finalSegments = mutableListOf<String>()
    /**
     * Holds audio captured while STARTING, capped at MAX_WARMUP_AUDIO_BYTES, and reports dropped
     * bytes through its enqueue result.
     */
    private val warmupAudioBuffer = AppStreamingAsrWarmupAudioBuffer(MAX_WARMUP_AUDIO_BYTES)

    /**
     * Returns false with nothing changed when an utterance is in progress; otherwise resets the
     * per-utterance fields and returns true before any network or microphone work, so later
     * failures reach the caller only through onError.
     */
    fun start(
        scope: CoroutineScope,
        scene: String,
        callbacks: AppStreamingAsrCallbacks,
    ): Boolean {
        synchronized(stateLock) {
            if (state != StreamState.IDLE) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=app_streaming_asr_start_skip reason=busy state=$state"
                )
                return false
            }
            this.scope = scope
            this.callbacks = callbacks
            ready = CompletableDeferred()
            completed = CompletableDeferred()
            state = StreamState.STARTING
            // Fresh ids for each utterance; the server's ready message may replace utteranceId.
            utteranceId = newId("utt")
            traceId = newId("trace")
            sequence = 0L
            startedAtElapsedMs = SystemClock.elapsedRealtime()
            latestPartial = ""
            lastDeliveredText = ""
            finalSegments.clear()
            warmupAudioBuffer.reset()
        }
        scope.launch(Dispatchers.IO) {
            try {
                // A blank scene falls back to DEFAULT_SCENE; any exception from setup goes to
                // fail().
                startInternal(scene = scene.ifBlank { DEFAULT_SCENE })
            } catch (throwable: Throwable) {
                fail(throwable)
            }
        }
        return true
    }

    /**
     * Does nothing when no scope is set or a finish is already running. The recorder is stopped
     * before the IO work so no further live chunks arrive while the end message is built.
     */
    fun finish(reason: String = REASON_USER_RELEASE) {
        val currentScope = scope ?: return
        synchronized(stateLock) {
            if (state == StreamState.IDLE || state == StreamState.FINISHING) return
            state = StreamState.FINISHING
        }
        stopRecorder()
        currentScope.launch(Dispatchers.IO) {
            try {
                finishInternal(reason.ifBlank { REASON_USER_RELEASE })
            } catch (throwable: Throwable) {
                fail(throwable)
            }
        }
    }

    /**
     * Applies in any state except IDLE. sendCancel wraps its send in runCatching, so cancelling
     * before the stream opens just closes and resets.
     */
    fun cancel(reason: String = REASON_USER_CANCEL) {
        val currentScope = scope
        synchronized(stateLock) {
            if (state == StreamState.IDLE) return
            state = StreamState.CANCELLED
        }
        stopRecorder()
        // With no scope there is no coroutine to send the cancel message from, so only local state
        // is cleared.
        if (currentScope == null) {
            resetAfterClose()
            return
        }
        currentScope.launch(Dispatchers.IO) {
            sendCancel(reason.ifBlank { REASON_USER_CANCEL })
            closeTransport(sendCompleted = true)
            resetAfterClose()
        }
    }

    /**
     * The recorder starts on the main thread only while still STARTING. If finish() has already
     * set FINISHING, the stream is still opened so the end message can go out.
     */
    private suspend fun startInternal(scene: String) {
        if (synchronized(stateLock) { state == StreamState.STARTING }) {
            val recorderStarted = withContext(Dispatchers.Main.immediate) { startRecorder() }
            if (!recorderStarted) throw IllegalStateException("无法打开麦克风")
            // finish(), cancel() or fail() may have run while the recorder was starting, when
            // recorder was not yet assigned and their stopRecorder() found nothing; the new
            // recorder is stopped here instead.
            if (!synchronized(stateLock) { state == StreamState.STARTING }) {
                stopRecorder()
            }
        }
        if (!shouldContinueStreamSetup()) return
        openGrpcStream()
        if (!shouldContinueStreamSetup()) return
        sendStart(scene = scene)
        try {
            // ready may be null after a reset, in which case there is nothing to await. A missing
            // reply within READY_TIMEOUT_MS (5 s) becomes an IllegalStateException with a
            // user-facing message, which start()'s catch passes to fail().
            withTimeout(READY_TIMEOUT_MS) { ready?.await() }
        } catch (error: TimeoutCancellationException) {
            throw IllegalStateException("语音搜索连接超时", error)
        }
        // False means a finish, cancel or failure changed the state during the flush, and onReady
        // is then not dispatched.
        if (!flushWarmupAudioAndEnterListening()) return
        RecordingDiagnosticLogger.i(
            TAG,
            "event=app_streaming_asr_ready utteranceIdTail=${utteranceId.takeLast(8)} traceIdTail=${traceId.takeLast(8)}"
        )
        dispatch { it.onReady() }
    }

    private suspend fun openGrpcStream() {
        val endpoint = RealtimeGrpcEndpointResolver.resolve(
            raw = EnvironmentRepository.getEnvironment(appContext).realtimeGatewayBaseUrl,
            gatewayBaseUrl = EnvironmentRepository.getEnvironment(appContext).realtimeGatewayBaseUrl,
        )
        // The ready instance captured before the slow open identifies this session when the result
        // is checked below.
        val sessionReady = synchronized(stateLock) { ready }
        val streamTransport = AtomicReference<AppStreamingAsrGrpcTransport?>(null)
        val responseObserver = object : StreamObserver<ServerMessage> {
            override fun onNext(value: ServerMessage) {
                onServerMessage(value)
            }

            // Errors from a transport that is no longer current, because it was closed or
            // replaced, are only logged. An error arriving before streamTransport is set always
            // goes to fail().
            override fun onError(t: Throwable) {
                val owned = streamTransport.get()
                val current = synchronized(outboundSendLock) { transport }
                if (owned != null && current !== owned) {
                    RecordingDiagnosticLogger.i(TAG, "event=app_streaming_asr_closed_stream_error_ignored")
                    return
                }
                fail(t)
            }

            override fun onCompleted() {
                RecordingDiagnosticLogger.i(TAG, "event=app_streaming_asr_server_completed")
            }
        }
        val metadataInterceptor = buildMetadataInterceptor()
        val nextTransport = OkHttpAppStreamingAsrGrpcTransportFactory.openStream(
            host = endpoint.host,
            port = endpoint.port,
            usesTls = endpoint.usesTls,
            metadataInterceptor = metadataInterceptor,
            responseObserver = responseObserver,
        )
        streamTransport.set(nextTransport)
        // The transport is kept only if the same session is still STARTING or FINISHING; after a
        // cancel, failure or restart during the open it is shut down at once.
        val kept = synchronized(stateLock) {
            val active = ready === sessionReady &&
                (state == StreamState.STARTING || state == StreamState.FINISHING)
            if (active) {
                transport = nextTransport
                outbound = nextTransport.outbound
            }
            active
        }
        if (!kept) {
            runCatching { nextTransport.shutdownNow() }
            return
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=app_streaming_asr_open host=${endpoint.host} port=${endpoint.port} tls=${endpoint.usesTls}"
        )
    }

    /**
     * The token comes from the in-memory holder, falling back to the copy on disk. A blank token
     * or user id throws IllegalStateException with a sign-in prompt, which ends setup through
     * fail(). Each call adds a new request id and its client context headers, and the log records
     * only the token length and short id tails.
     */
    private suspend fun buildMetadataInterceptor(): ClientInterceptor {
        val token = AuthTokenHolder.get().orEmpty().ifBlank {
            sessionRepository.hydrateAuthTokenFromDisk().orEmpty()
        }
        val userId = sessionRepository.currentUserIdForGatewayHeader()
        if (token.isBlank()) {
            throw IllegalStateException("请先登录后使用语音搜索")
        }
        if (userId.isNullOrBlank()) {
            throw IllegalStateException("请先登录后使用语音搜索")
        }
        val headers = Metadata().apply {
            put(AUTH_HEADER, "Bearer $token")
            put(USER_ID_HEADER, userId)
            put(ROLE_HEADER, "USER")
            put(TERMINAL_HEADER, "APP")
            put(CLIENT_TYPE_HEADER, "4")
            val requestId = "streaming_asr_${UUID.randomUUID().toString().replace("-", "")}"
            val context = clientContextProvider.newContext(requestId)
            context.toGrpcMetadataHeaders().forEach { (key, value) ->
                put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), value)
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=app_streaming_asr_metadata_ready authPresent=true authChars=${token.length} " +
                    "userIdPresent=true userIdTail=${userId.takeLast(6)} terminal=APP clientType=4 " +
                    "requestId=${context.requestId} deviceId=${context.deviceId.takeLast(8)}"
            )
        }
        return MetadataUtils.newAttachHeadersInterceptor(headers)
    }

    /**
     * Runs on the main thread from startInternal. Each PCM chunk of about CHUNK_DURATION_MS goes
     * to sendAudioChunk, and RMS callbacks are ignored. On a failed start, recorder stays null and
     * the false result becomes the microphone error.
     */
    private fun startRecorder(): Boolean {
        val currentScope = scope ?: return false
        val captureConfig = RecordingCaptureConfig(
            readChunkMs = CHUNK_DURATION_MS,
        )
        val nextRecorder = PcmRecorder(
            context = appContext,
            scope = currentScope,
            sampleRate = SAMPLE_RATE,
            captureConfig = captureConfig,
            onPcmChunk = { pcm -> sendAudioChunk(pcm) },
            onRms = { }
        )
        val started = nextRecorder.start()
        recorder = if (started) nextRecorder else null
        return started
    }

    /**
     * The field is cleared before stopping, so repeated calls stop a given recorder at most once.
     */
    private fun stopRecorder() {
        val current = recorder
        recorder = null
        current?.stop()
    }

    /**
     * Declares the PCM format from audioConfig(); sendMessage throws if no outbound stream is
     * attached.
     */
    private fun sendStart(scene: String) {
        val clientContext = clientContextProvider.newContext()
        val start = StartUtterance.newBuilder()
            .setDeviceId(clientContext.deviceId)
            .setTraceId(traceId)
            .setScene(scene)
            .setAudio(audioConfig())
            .build()
        val message = baseMessage().setStart(start).build()
        sendMessage(message)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=app_streaming_asr_start_sent scene=$scene utteranceIdTail=${utteranceId.takeLast(8)} traceIdTail=${traceId.takeLast(8)}"
        )
    }

    // Audio captured before the server is ready is buffered and flushed once listening starts.
    private fun sendAudioChunk(pcm: ByteArray) {
        // Time and duration are taken before locking, so buffered chunks keep their capture time.
        // A 200 ms chunk at 16 kHz mono 16-bit is 6,400 bytes: 6,400 / 32,000 × 1000 = 200.
        if (pcm.isEmpty()) return
        val capturedAtElapsedEvent = elapsedMs()
        val durationMsEvent = durationMsForBytes(pcm.size)
        // The result is non-null only while STARTING; it says whether the buffer took the chunk
        // and how many bytes it has dropped.
        val enqueueResult = synchronized(stateLock) {
            if (state == StreamState.STARTING) {
                warmupAudioBuffer.enqueue(
                    pcm,
                    capturedAtElapsedEvent,
                    durationMsEvent,
                )
            } else {
                null
            }
        }
        if (enqueueResult != null) {
            if (!enqueueResult.accepted) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=app_streaming_asr_warmup_drop incomingBytes=${pcm.size} " +
                        "queuedBytes=${enqueueResult.queuedBytes} droppedBytes=${enqueueResult.droppedBytes}"
                )
            }
            return
        }
        // Outside STARTING, live audio is sent only while LISTENING; in FINISHING, CANCELLED or
        // IDLE the chunk is discarded.
        if (synchronized(stateLock) { state != StreamState.LISTENING }) return
        sendAudioPayload(
            payload = pcm,
            elapsedMsEvent = capturedAtElapsedEvent,
            durationMsEvent = durationMsEvent,
            source = "live",
        )
    }

    /**
     * Flushing runs outside the lock, so the recorder can queue more chunks meanwhile. The loop
     * repeats until the buffer is empty under the lock and only then sets LISTENING, so no chunk
     * is left in the buffer and live audio never overtakes buffered audio.
     */
    private fun flushWarmupAudioAndEnterListening(): Boolean {
        while (true) {
            flushWarmupAudio(reason = "ready")
            synchronized(stateLock) {
                if (state != StreamState.STARTING) return false
                if (warmupAudioBuffer.isEmpty()) {
                    state = StreamState.LISTENING
                    return true
                }
            }
        }
    }

    private fun flushWarmupAudio(reason: String) {
        while (true) {
            // drainMerged returns null once empty. Each batch merges queued chunks into one
            // payload with its own time and duration, and is sent as one chunk with one sequence
            // number.
            val batch = synchronized(stateLock) { warmupAudioBuffer.drainMerged() } ?: break
            RecordingDiagnosticLogger.i(
                TAG,
                "event=app_streaming_asr_warmup_flush reason=$reason chunks=${batch.chunkCount} " +
                    "bytes=${batch.payload.size} elapsedMs=${batch.elapsedMs} " +
                    "durationMs=${batch.durationMs} droppedBytes=${batch.droppedBytes}"
            )
            sendAudioPayload(
                payload = batch.payload,
                elapsedMsEvent = batch.elapsedMs,
                durationMsEvent = batch.durationMs,
                source = "warmup",
            )
        }
    }

    private fun sendAudioPayload(
        payload: ByteArray,
        elapsedMsEvent: Long,
        durationMsEvent: Int,
        source: String,
    ) {
        // Incremented under the lock because the recorder callback and the flush loop can both
        // send.
        val currentSequence = synchronized(stateLock) {
            sequence += 1L
            sequence
        }
        // speechDetected is set when this RMS reaches SPEECH_RMS_THRESHOLD.
        val rms = PcmRecorder.computeRms(payload, payload.size)
        val chunk = AudioChunk.newBuilder()
            .setSequence(currentSequence)
            .setElapsedMs(elapsedMsEvent)
            .setDurationMs(durationMsEvent)
            .setPayload(ByteString.copyFrom(payload))
            .setPayloadSha256(sha256Hex(payload))
            .setSpeechDetected(rms >= SPEECH_RMS_THRESHOLD)
            .build()
        sendMessage(baseMessage().setAudioChunk(chunk).build())
        // Logs chunk 1 and every 20th chunk (20, 40, 60 and so on) to keep logs short.
        if (currentSequence == 1L || currentSequence % CHUNK_LOG_INTERVAL == 0L) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=app_streaming_asr_audio_sent source=$source sequence=$currentSequence " +
                    "elapsedMs=$elapsedMsEvent durationMs=$durationMsEvent bytes=${payload.size} " +
                    "speech=${rms >= SPEECH_RMS_THRESHOLD}"
            )
        }
    }

    private suspend fun finishInternal(reason: String) {
        // finish() can arrive while the stream is still opening, so this waits for it before
        // sending the end message.
        waitForOutboundIfStarting()
        // A timeout yields null and finishing goes on regardless.
        withTimeoutOrNull(READY_TIMEOUT_MS) { ready?.await() }
        val currentOutbound = outbound
        // With no stream attached, the utterance ends locally with whatever transcript has already
        // arrived.
        if (currentOutbound == null) {
            val fallback = currentTranscript()
            closeTransport(sendCompleted = false)
            dispatch { it.onCompleted(fallback.trim()) }
            resetAfterClose()
            return
        }
        // finish() may come before LISTENING, so audio still in the warmup buffer is sent before
        // EndUtterance.
        flushWarmupAudio(reason = "finish")
        val end = EndUtterance.newBuilder()
            .setLastSequence(sequence)
            .setClientElapsedMs(elapsedMs())
            .setReason(reason)
            .build()
        sendMessage(baseMessage().setEnd(end).build())
        RecordingDiagnosticLogger.i(
            TAG,
            "event=app_streaming_asr_end_sent sequence=$sequence reason=$reason utteranceIdTail=${utteranceId.takeLast(8)}"
        )
        // Waits up to COMPLETED_TIMEOUT_MS (4 s) for the server's text, then falls back to the
        // local transcript. onCompleted is dispatched before the reset because the reset clears
        // callbacks.
        val finalText = withTimeoutOrNull(COMPLETED_TIMEOUT_MS) { completed?.await() }
            ?: currentTranscript()
        closeTransport(sendCompleted = true)
        dispatch { it.onCompleted(finalText.trim()) }
        resetAfterClose()
    }

    /**
     * Polls every 25 ms for at most READY_TIMEOUT_MS, and stops early when the state leaves
     * FINISHING because of a cancel or failure.
     */
    private suspend fun waitForOutboundIfStarting() {
        if (outbound != null) return
        withTimeoutOrNull(READY_TIMEOUT_MS) {
            while (outbound == null && synchronized(stateLock) { state == StreamState.FINISHING }) {
                delay(25L)
            }
        }
    }

    private suspend fun sendCancel(reason: String) {
        val cancel = CancelUtterance.newBuilder()
            .setReason(reason)
            .setLastSequence(sequence)
            .setClientElapsedMs(elapsedMs())
            .build()
        runCatching {
            sendMessage(baseMessage().setCancel(cancel).build())
            RecordingDiagnosticLogger.i(
                TAG,
                "event=app_streaming_asr_cancel_sent sequence=$sequence reason=$reason utteranceIdTail=${utteranceId.takeLast(8)}"
            )
        }
    }

    /**
     * Runs on the gRPC response thread. A ready reply swaps in the server's utterance id when it
     * is non-blank, so later messages carry that id.
     */
    private fun onServerMessage(value: ServerMessage) {
        when {
            value.hasReady() -> {
                value.ready.utteranceId.trim().takeIf { it.isNotBlank() }?.let { utteranceId = it }
                ready?.complete(Unit)
            }
            value.hasAudioAck() -> {
                if (
                    value.audioAck.lastReceivedSequence == 1L ||
                    value.audioAck.lastReceivedSequence % CHUNK_LOG_INTERVAL == 0L
                ) {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=app_streaming_asr_ack sequence=${value.audioAck.lastReceivedSequence} utteranceIdTail=${utteranceId.takeLast(8)}"
                    )
                }
            }
            // Each partial replaces the previous one, while a final appends a segment and clears
            // the partial; blank texts are ignored.
            value.hasTranscriptPartial() -> {
                val text = value.transcriptPartial.text.trim()
                if (text.isBlank()) return
                synchronized(stateLock) { latestPartial = text }
                deliverTranscript(final = false)
            }
            value.hasTranscriptFinal() -> {
                val text = value.transcriptFinal.text.trim()
                if (text.isBlank()) return
                synchronized(stateLock) {
                    finalSegments.add(text)
                    latestPartial = ""
                }
                deliverTranscript(final = true)
            }
            value.hasCompleted() -> {
                // A blank final text from the server falls back to the transcript built locally.
                val text = value.completed.finalText.trim().ifBlank { currentTranscript() }
                completed?.complete(text)
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=app_streaming_asr_completed finishReason=${value.completed.finishReason.ifBlank { "-" }} " +
                        "durationMs=${value.completed.durationMs} audioBytes=${value.completed.audioBytes} chars=${text.length}"
                )
            }
            value.hasError() -> {
                fail(IllegalStateException(formatServerError(value.error)))
            }
            else -> Unit
        }
    }

    /**
     * With finals ["hello"] and partial "world", "hello world" is delivered; a final "world" then
     * gives the same text and is skipped.
     */
    private fun deliverTranscript(final: Boolean) {
        val text = currentTranscript()
        if (text.isBlank() || text == lastDeliveredText) return
        lastDeliveredText = text
        dispatch { it.onTranscript(text, final) }
    }

    /**
     * Finals are joined with spaces and the partial is appended after one more space, so ["a b",
     * "c"] plus "d" gives "a b c d".
     */
    private fun currentTranscript(): String {
        val segments = synchronized(stateLock) {
            buildString {
                append(finalSegments.joinToString(separator = " ").trim())
                if (latestPartial.isNotBlank()) {
                    if (isNotEmpty()) append(' ')
                    append(latestPartial)
                }
            }
        }
        return segments.trim()
    }

    /**
     * Throws "stream not open" when no stream is attached; callers in the setup path let this
     * reach fail().
     */
    private fun sendMessage(message: ClientMessage) {
        synchronized(outboundSendLock) {
            val current = outbound ?: throw IllegalStateException("stream not open")
            current.onNext(message)
        }
    }

    /**
     * Each message gets a new client message id and the current wall-clock time, while utteranceId
     * is shared by the whole utterance.
     */
    private fun baseMessage(): ClientMessage.Builder =
        ClientMessage.newBuilder()
            .setUtteranceId(utteranceId)
            .setClientMessageId(newId("msg"))
            .setClientTimeMs(System.currentTimeMillis())

    private fun audioConfig(): AudioConfig =
        AudioConfig.newBuilder()
            .setCodec(AudioCodec.AUDIO_CODEC_PCM_S16LE)
            .setSampleRate(SAMPLE_RATE)
            .setChannels(CHANNELS)
            .setBitsPerSample(BITS_PER_SAMPLE)
            .setChunkDurationMs(CHUNK_DURATION_MS)
            .build()

    /**
     * After a cancel, failures only close and reset without reporting. Otherwise a user message is
     * chosen, the recorder and stream are stopped, onError is dispatched and state is reset.
     */
    private fun fail(throwable: Throwable) {
        val suppressed = synchronized(stateLock) { state == StreamState.CANCELLED }
        if (suppressed) {
            RecordingDiagnosticLogger.i(TAG, "event=app_streaming_asr_failure_ignored reason=cancelled")
            closeTransport(sendCompleted = false)
            resetAfterClose()
            return
        }
        val status = Status.fromThrowable(throwable)
        // UNAUTHENTICATED maps to a fixed sign-in message; otherwise the status description, then
        // the throwable's own message, then a generic message is used.
        val message = when {
            status.code == Status.Code.UNAUTHENTICATED -> "登录已过期，请重新登录后再试"
            status.description.isNullOrBlank().not() -> status.description.orEmpty()
            throwable.message.isNullOrBlank().not() -> throwable.message.orEmpty()
            else -> "语音搜索失败，请稍后重试"
        }
        RecordingDiagnosticLogger.e(
            TAG,
            "event=app_streaming_asr_failed status=${status.code} message=${message.replace(' ', '_')}",
            throwable,
        )
        stopRecorder()
        closeTransport(sendCompleted = false)
        // Captured before the reset, which sets both fields to null.
        val pendingReady = ready
        val pendingCompleted = completed
        dispatch { it.onError(message) }
        resetAfterClose()
        // Completing the deferreds exceptionally after the reset wakes any coroutine still
        // awaiting ready or completed.
        pendingReady?.completeExceptionally(throwable)
        pendingCompleted?.completeExceptionally(throwable)
    }

    /**
     * A half-close is sent only when requested; errors from the half-close or shutdown are
     * swallowed, and the lock keeps this from racing an in-progress send.
     */
    private fun closeTransport(sendCompleted: Boolean) {
        synchronized(outboundSendLock) {
            if (sendCompleted) {
                runCatching { outbound?.onCompleted() }
            }
            outbound = null
            runCatching { transport?.shutdownNow() }
            transport = null
        }
    }

    /**
     * Clears every per-utterance field and returns the state to IDLE, so start() is accepted again
     * and later dispatches find no callbacks.
     */
    private fun resetAfterClose() {
        synchronized(stateLock) {
            state = StreamState.IDLE
            scope = null
            callbacks = null
            recorder = null
            outbound = null
            transport = null
            ready = null
            completed = null
            utteranceId = ""
            traceId = ""
            sequence = 0L
            startedAtElapsedMs = 0L
            latestPartial = ""
            lastDeliveredText = ""
            finalSegments.clear()
            warmupAudioBuffer.reset()
        }
    }

    /**
     * FINISHING still counts, so a finish during setup still opens the stream and sends the end
     * message.
     */
    private fun shouldContinueStreamSetup(): Boolean =
        synchronized(stateLock) {
            state == StreamState.STARTING || state == StreamState.FINISHING
        }

    /**
     * Runs inline on the main thread and otherwise posts; the callbacks are captured at call time,
     * so a posted block still runs after a reset.
     */
    private fun dispatch(block: (AppStreamingAsrCallbacks) -> Unit) {
        val currentCallbacks = callbacks ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block(currentCallbacks)
        } else {
            mainHandler.post { block(currentCallbacks) }
        }
    }

    /**
     * Milliseconds since start(), never negative.
     */
    private fun elapsedMs(): Long =
        (SystemClock.elapsedRealtime() - startedAtElapsedMs).coerceAtLeast(0L)

    /**
     * Rounds down with a minimum of 1: 10 bytes is 10 / 32,000 × 1000 = 0.3125 ms, which becomes
     * 1.
     */
    private fun durationMsForBytes(bytes: Int): Int =
        ((bytes / (SAMPLE_RATE * CHANNELS * BYTES_PER_SAMPLE).toFloat()) * 1000f).toInt().coerceAtLeast(1)

    private fun sha256Hex(bytes: ByteArray): String {
        val digest = synchronized(sha256Digest) {
            sha256Digest.reset()
            sha256Digest.digest(bytes)
        }
        val builder = StringBuilder(digest.size * 2)
        for (item in digest) {
            // Adding 0x100 forces three hex digits and dropping the first keeps a leading zero:
            // byte 0x0A gives "10a" and then "0a".
            builder.append(((item.toInt() and 0xFF) + 0x100).toString(16).substring(1))
        }
        return builder.toString()
    }

    private fun formatServerError(error: ErrorMessage): String =
        error.message.ifBlank { error.code.ifBlank { "语音搜索失败，请稍后重试" } }

    private fun newId(prefix: String): String =
        "${prefix}_${UUID.randomUUID().toString().replace("-", "")}"

    private companion object {
        const val TAG = "AppStreamingAsr"
        const val DEFAULT_SCENE = "search_input"
        const val REASON_USER_RELEASE = "USER_RELEASE"
        const val REASON_USER_CANCEL = "USER_CANCEL"
        const val SAMPLE_RATE = 16_000
        const val CHANNELS = 1
        const val BITS_PER_SAMPLE = 16
        const val BYTES_PER_SAMPLE = 2
        const val CHUNK_DURATION_MS = 200
        const val MAX_WARMUP_AUDIO_MS = 5_000
        /**
         * Matches MAX_WARMUP_AUDIO_MS at this format: 5,000 ms × 32 bytes per ms = 160,000 bytes.
         */
        const val MAX_WARMUP_AUDIO_BYTES = 160_000
        const val READY_TIMEOUT_MS = 5_000L
        const val COMPLETED_TIMEOUT_MS = 4_000L
        /**
         * Shared by the sent-chunk and acknowledgement logs.
         */
        const val CHUNK_LOG_INTERVAL = 20L
        const val SPEECH_RMS_THRESHOLD = 0.012f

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
