/*
 * Sends diagnostic log entries to up to two remote destinations: a session uploader, one event at
 * a time, and a device uploader, in batches. Each log call redacts and truncates the entry into
 * one event. The event goes to a bounded channel when the session has a non-blank token, and to a
 * locked deque when device upload is enabled. Neither consumer runs until start is called, and
 * events queued before then wait, capped at 128 per destination. A conflated signal wakes the
 * device loop, and clearing the deque also drains that signal.
 */
package com.bean.client.monkey

import android.content.Context
import android.util.Log
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.time.Instant
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TracieDiagnosticRemoteSink(
    context: Context,
    private val client: TracieLogClient,
    private val sessionProvider: () -> TracieUploadSession?,
    private val deviceUploadEnabledProvider: () -> Boolean,
    private val deviceBaseUrlProvider: () -> String
) : RecordingDiagnosticLogger.RemoteSink {
    private val appContext = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * DROP_OLDEST means trySend never fails; once 128 events are pending, the oldest one is
     * discarded to make room.
     */
    private val channel = Channel<TracieLogEvent>(
        capacity = MAX_PENDING_EVENTS,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * CONFLATED collapses many enqueue signals into one wake-up, and the loop then drains the
     * deque until it is empty.
     */
    private val deviceSignal = Channel<Unit>(Channel.CONFLATED)
    private val deviceQueue = ArrayDeque<TracieLogEvent>()
    private val deviceQueueLock = Any()
    private val started = AtomicBoolean(false)

    fun start() {
        // A repeated call returns here, so only one pair of consumer coroutines ever runs.
        if (!started.compareAndSet(false, true)) return
        scope.launch {
            for (event in channel) {
                // The session is read again when the event is consumed; if none exists now, the
                // event is dropped, not retried.
                val session = sessionProvider() ?: continue
                // A failed session upload is only logged, and that event is lost.
                runCatching {
                    client.upload(listOf(event.redactedForLogging()), session)
                }.onFailure { throwable ->
                    Log.w(TAG, "Tracie upload failed: ${throwable.message.orEmpty()}")
                }
            }
        }
        scope.launch {
            runDeviceUploadLoop()
        }
    }

    fun clearPendingDeviceEvents() {
        synchronized(deviceQueueLock) {
            deviceQueue.clear()
        }
        // Dropping a stored signal keeps the loop from waking for events that were just cleared.
        while (deviceSignal.tryReceive().isSuccess) {
            // drain stored upload signals
        }
    }

    override fun log(level: String, tag: String, entry: String, throwable: Throwable?) {
        enqueueLog(level, tag, entry, emptyMap())
    }

    override fun log(
        level: String,
        tag: String,
        entry: String,
        fields: Map<String, String>,
        throwable: Throwable?
    ) {
        enqueueLog(level, tag, entry, fields)
    }

    private fun enqueueLog(level: String, tag: String, entry: String, diagnosticFields: Map<String, String>) {
        val session = sessionProvider()
        val deviceUploadEnabled = deviceUploadEnabledProvider()
        // Returns early when no destination would accept the event: no session, or a session with
        // a blank token, while device upload is off.
        if (session == null && !deviceUploadEnabled) return
        if (session != null && session.uploadToken.isBlank() && !deviceUploadEnabled) return

        val redactionDisabled = TracieLogRedactor.isRedactionDisabled
        val redactedEntry = TracieLogRedactor.redact(entry.trimEnd()).take(MAX_EVENT_MESSAGE_CHARS)
        // A non-blank _tracieMessage field replaces the entry as the message; traceId and recordId
        // are still taken from the entry.
        val fullMessage = diagnosticFields["_tracieMessage"]
            ?.trim()
            ?.ifBlank { null }
            ?: redactedEntry
        val redactedMessage = TracieLogRedactor.redact(fullMessage)
        if (redactedMessage.isBlank()) return

        val clientContext = ClientContextProvider(appContext).newContext()
        val fields = buildMap {
            put("source", "RecordingDiagnosticLogger")
            put("androidLogLevel", level)
            // _tracieMessage is left out; every other value is cut to 12,000 chars, then redacted
            // using its field name.
            diagnosticFields
                .filterKeys { it != "_tracieMessage" }
                .forEach { (name, value) ->
                    put(name, TracieLogRedactor.redact(value.take(MAX_EVENT_FIELD_CHARS), name))
                }
        }
        val event = TracieLogEvent(
            id = buildString {
                append("bean_android_")
                append(UUID.randomUUID())
            },
            timestamp = Instant.now().toString(),
            level = tracieLevel(level),
            category = tag.ifBlank { "RecordingDiagnostic" },
            message = redactedMessage.take(MAX_EVENT_MESSAGE_CHARS),
            fields = fields,
            traceId = TRACE_ID_REGEX.find(redactedEntry)?.groupValues?.getOrNull(1),
            recordId = RECORD_ID_REGEX.find(redactedEntry)?.groupValues?.getOrNull(1),
            deviceId = TracieLogRedactor.redact(clientContext.deviceId, "deviceId"),
            redactionDisabled = redactionDisabled
        )

        // With a blank token, the event reaches only the device queue.
        if (session != null && session.uploadToken.isNotBlank()) {
            channel.trySend(event)
        }
        if (deviceUploadEnabled) {
            enqueueDeviceEvent(event)
        }
    }

    private fun enqueueDeviceEvent(event: TracieLogEvent) {
        synchronized(deviceQueueLock) {
            // At 128 queued events, the oldest is evicted before the new one is added.
            if (deviceQueue.size >= MAX_PENDING_EVENTS) {
                deviceQueue.removeFirst()
            }
            deviceQueue.addLast(event)
        }
        deviceSignal.trySend(Unit)
    }

    private suspend fun runDeviceUploadLoop() {
        while (true) {
            deviceSignal.receive()
            while (deviceUploadEnabledProvider()) {
                val pendingCount = deviceQueueSize()
                // With 1 to 19 events pending, the loop waits 1 s so more can join the batch; 20
                // or more are sent at once.
                if (pendingCount in 1 until DEVICE_BATCH_SIZE) {
                    delay(DEVICE_FLUSH_DELAY_MS)
                }
                if (!deviceUploadEnabledProvider()) break
                val batch = takeDeviceBatch()
                if (batch.isEmpty()) break
                val result = runCatching {
                    client.uploadDeviceEvents(
                        events = batch.map { it.redactedForLogging() },
                        context = appContext,
                        baseUrl = deviceBaseUrlProvider()
                    )
                }
                // On failure the batch returns to the head and the loop waits 5 s; if upload was
                // disabled meanwhile, the batch is dropped.
                if (result.isFailure && deviceUploadEnabledProvider()) {
                    requeueDeviceBatch(batch)
                    delay(DEVICE_RETRY_DELAY_MS)
                }
            }
            // Once uploading is disabled, leftover events and signals are discarded.
            if (!deviceUploadEnabledProvider()) {
                clearPendingDeviceEvents()
            }
        }
    }

    private fun deviceQueueSize(): Int = synchronized(deviceQueueLock) { deviceQueue.size }

    private fun takeDeviceBatch(): List<TracieLogEvent> {
        return synchronized(deviceQueueLock) {
            if (deviceQueue.isEmpty()) return@synchronized emptyList()
            buildList {
                repeat(minOf(DEVICE_BATCH_SIZE, deviceQueue.size)) {
                    add(deviceQueue.removeFirst())
                }
            }
        }
    }

    private fun requeueDeviceBatch(batch: List<TracieLogEvent>) {
        synchronized(deviceQueueLock) {
            // Adding in reverse restores the original order at the head. Trimming then removes the
            // oldest, e.g. 20 requeued plus 120 newer loses 12 requeued ones.
            batch.asReversed().forEach { deviceQueue.addFirst(it) }
            while (deviceQueue.size > MAX_PENDING_EVENTS) {
                deviceQueue.removeFirst()
            }
        }
    }

    private fun tracieLevel(level: String): String = when (level) {
        "E" -> "error"
        "W" -> "warning"
        "D" -> "debug"
        else -> "info"
    }

    private companion object {
        const val TAG = "TracieRemoteLogger"
        const val MAX_PENDING_EVENTS = 128
        const val MAX_EVENT_MESSAGE_CHARS = 3800
        const val MAX_EVENT_FIELD_CHARS = 12_000
        const val DEVICE_BATCH_SIZE = 20
        const val DEVICE_FLUSH_DELAY_MS = 1_000L
        const val DEVICE_RETRY_DELAY_MS = 5_000L
        /**
         * Captures the token after "traceId" followed by any run of '=', ':' or spaces.
         */
        val TRACE_ID_REGEX = Regex("\\btraceId[=: ]+([A-Za-z0-9._:-]+)")
        val RECORD_ID_REGEX = Regex("\\brecordId[=: ]+([A-Za-z0-9._:-]+)")
    }
}
