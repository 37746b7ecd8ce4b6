/*
 * Writes diagnostic log lines to Android logcat right away, and also to a rotating file in app
 * storage and to any attached remote sinks on a background thread. Each public logging call writes
 * to logcat first and then calls appendAsync. appendAsync trims the tag, message and fields,
 * renders the stack text and formats the entry on the caller's thread. It then queues a task on a
 * single daemon worker, which passes the entry to each sink and appends it to the file after any
 * needed rotation. Until init runs, entries reach only remote sinks, and they are skipped when no
 * sink is attached. Entries are dropped whenever free heap is low.
 */
package com.bean.client.diagnostics

import android.content.Context
import android.os.Process
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object RecordingDiagnosticLogger {
    private const val INTERNAL_TAG = "RecordingFileDiag"
    private const val LOG_DIR_NAME = "recording_diagnostics"
    private const val ACTIVE_FILE_NAME = "recording_diagnostics.log"
    /**
     * The limit is 8,388,608 bytes. It is checked before each append, so the file can pass it by
     * one entry before the next rotation.
     */
    private const val MAX_FILE_BYTES = 8L * 1024L * 1024L
    private const val MAX_BACKUPS = 3
    private const val MAX_PENDING_FILE_WRITES = 128
    private const val MAX_TAG_CHARS = 96
    private const val MAX_MESSAGE_CHARS = 4_096
    private const val MAX_STACK_CHARS = 8_192
    private const val MAX_CAUSE_DEPTH = 4
    private const val MAX_STACK_FRAMES_PER_THROWABLE = 32
    private const val MAX_REMOTE_STACK_FRAMES = 32
    private const val MAX_THREAD_CHARS = 64
    private const val MAX_THROWABLE_MESSAGE_CHARS = 512
    private const val MAX_REMOTE_FIELDS = 64
    private const val MAX_REMOTE_FIELD_KEY_CHARS = 96
    private const val MAX_REMOTE_FIELD_VALUE_CHARS = 12_000
    private const val MIN_HEAP_FREE_BYTES = 8L * 1024L * 1024L
    private const val MIN_HEAP_FREE_PERCENT = 5L
    private const val MEMORY_PRESSURE_WARNING_INTERVAL_MS = 30_000L

    /**
     * appendAsync only calls the fields overload, whose default forwards to the four-argument log
     * and drops the fields, so a sink must override it to receive fields.
     */
    interface RemoteSink {
        fun log(level: String, tag: String, entry: String, throwable: Throwable?)
        fun log(
            level: String,
            tag: String,
            entry: String,
            fields: Map<String, String>,
            throwable: Throwable?,
        ) = log(level, tag, entry, throwable)
    }

    /**
     * With one worker, file appends and sink calls run in submission order. Once 128 tasks are
     * waiting, DiscardOldestPolicy silently evicts the oldest queued write to admit the new one.
     */
    private val executor = ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        ArrayBlockingQueue(MAX_PENDING_FILE_WRITES),
        ThreadFactory { runnable ->
            Thread(runnable, "recording-diagnostic-file").apply { isDaemon = true }
        },
        ThreadPoolExecutor.DiscardOldestPolicy(),
    )
    /**
     * SimpleDateFormat keeps mutable state, and formatEntry runs on arbitrary caller threads, so
     * each thread gets its own formatter.
     */
    private val timeFormatter = ThreadLocal.withInitial {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }

    @Volatile private var initialized = false
    @Volatile private var logDir: File? = null
    @Volatile private var activeFile: File? = null
    /**
     * The list is always replaced whole rather than mutated, so the snapshot taken by appendAsync
     * stays stable while the worker iterates it.
     */
    @Volatile private var remoteSinks: List<RemoteSink> = emptyList()
    /**
     * This holds the epoch millis of the last low-heap warning; the start value of 0 lets the
     * first warning fire at once.
     */
    private val lastMemoryPressureWarningAtMs = AtomicLong(0L)

    /**
     * init only computes paths; the directory is created later by the worker. Calling it again
     * repoints later writes.
     */
    fun init(context: Context) {
        val dir = File(context.applicationContext.filesDir, LOG_DIR_NAME)
        val file = File(dir, ACTIVE_FILE_NAME)
        logDir = dir
        activeFile = file
        initialized = true
        appendAsync("I", INTERNAL_TAG, "event=logger_init file=${file.absolutePath} maxBytes=$MAX_FILE_BYTES backups=$MAX_BACKUPS")
    }

    /**
     * This replaces every registered sink with at most this one, and passing null clears all
     * sinks.
     */
    fun setRemoteSink(sink: RemoteSink?) {
        remoteSinks = listOfNotNull(sink)
        if (initialized && sink != null) {
            appendAsync("I", INTERNAL_TAG, "event=remote_sink_attached sink=${sink::class.java.simpleName}")
        }
    }

    fun addRemoteSink(sink: RemoteSink) {
        // Duplicates are judged by concrete class name, and distinctBy keeps the first, so adding
        // a second instance of an already registered class keeps the old instance.
        remoteSinks = (remoteSinks + sink).distinctBy { it::class.java.name }
        if (initialized) {
            appendAsync("I", INTERNAL_TAG, "event=remote_sink_added sink=${sink::class.java.simpleName}")
        }
    }

    fun removeRemoteSink(sink: RemoteSink) {
        // Matching is by class name, so this removes whichever registered instance shares the
        // class, even if it is a different object.
        remoteSinks = remoteSinks.filterNot { it::class.java.name == sink::class.java.name }
        if (initialized) {
            appendAsync("I", INTERNAL_TAG, "event=remote_sink_removed sink=${sink::class.java.simpleName}")
        }
    }

    fun currentFilePath(): String? = activeFile?.absolutePath

    fun i(tag: String, message: String) {
        // Any exception from Log is swallowed, so the entry still reaches the file and the sinks.
        safeLog { Log.i(tag, message) }
        appendAsync("I", tag, message)
    }

    fun i(tag: String, message: String, fields: Map<String, String>) {
        safeLog { Log.i(tag, message) }
        // The fields only reach remote sinks; formatEntry ignores them, so logcat and the file
        // show just the message.
        appendAsync("I", tag, message, fields = fields)
    }

    fun w(tag: String, message: String) {
        safeLog { Log.w(tag, message) }
        appendAsync("W", tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable?) {
        safeLog { Log.w(tag, message, throwable) }
        appendAsync("W", tag, message, throwable)
    }

    fun e(tag: String, message: String) {
        safeLog { Log.e(tag, message) }
        appendAsync("E", tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable?) {
        safeLog { Log.e(tag, message, throwable) }
        appendAsync("E", tag, message, throwable)
    }

    fun d(tag: String, message: String) {
        safeLog { Log.d(tag, message) }
        appendAsync("D", tag, message)
    }

    fun flush() {
        if (!initialized) return
        // The task only creates the log directory. Because the worker is single-threaded, it runs
        // after the writes already queued.
        executor.execute {
            activeFile?.parentFile?.mkdirs()
        }
    }

    private fun appendAsync(
        level: String,
        tag: String,
        message: String,
        throwable: Throwable? = null,
        fields: Map<String, String> = emptyMap(),
    ) {
        val sinks = remoteSinks
        if (!initialized && sinks.isEmpty()) return
        // The check runs before any strings are built, so nothing is allocated while the heap is
        // short.
        if (isHeapUnderPressure()) {
            warnLowMemoryDropIfNeeded()
            return
        }
        val safeTag = truncateForDiagnostics(tag, MAX_TAG_CHARS)
        val safeMessage = truncateForDiagnostics(message, MAX_MESSAGE_CHARS)
        val safeFields = sanitizeRemoteFields(fields)
        val stack = throwable?.let { stackTraceText(it) }.orEmpty()
        // A copy of the throwable is made only when some sink will receive it.
        val remoteThrowable = throwable
            ?.takeIf { sinks.isNotEmpty() }
            ?.let { copyThrowableForRemoteSink(it) }
        try {
            // Formatting runs on the caller's thread, so the time is when the entry was logged and
            // thread= shows the caller's thread.
            val entry = formatEntry(level, safeTag, safeMessage, stack)
            executor.execute {
                // The heap is checked again because memory can shrink while the task waits in the
                // queue.
                if (isHeapUnderPressure()) {
                    warnLowMemoryDropIfNeeded()
                    return@execute
                }
                // Only sinks registered at call time receive the entry. Each failure is caught, so
                // one bad sink cannot block the others or the file write.
                sinks.forEach { sink ->
                    try {
                        sink.log(level, safeTag, entry, safeFields, remoteThrowable)
                    } catch (throwable: Throwable) {
                        Log.w(INTERNAL_TAG, "Remote diagnostic sink failed: ${throwable.message.orEmpty()}")
                    }
                }
                if (!initialized) return@execute
                val file = activeFile ?: return@execute
                try {
                    file.parentFile?.mkdirs()
                    // Rotating before the append makes the entry that finds the file at the limit
                    // start a fresh file.
                    rotateIfNeeded(file)
                    file.appendText(entry)
                } catch (throwable: Throwable) {
                    Log.e(INTERNAL_TAG, "Failed to persist recording diagnostics", throwable)
                }
            }
        } catch (_: OutOfMemoryError) {
            warnLowMemoryDropIfNeeded()
        } catch (throwable: Throwable) {
            Log.w(INTERNAL_TAG, "Failed to enqueue recording diagnostics: ${throwable.message.orEmpty()}")
        }
    }

    private fun safeLog(block: () -> Unit) {
        runCatching(block)
    }

    private fun rotateIfNeeded(file: File) {
        if (!file.exists() || file.length() < MAX_FILE_BYTES) return
        val dir = logDir ?: file.parentFile ?: return
        // The loop shifts backups from oldest to newest: .2 goes to .3 (replacing the old .3), .1
        // goes to .2, and the active file goes to .1. appendText then recreates the active file,
        // and missing sources are skipped.
        for (index in MAX_BACKUPS downTo 1) {
            val source = if (index == 1) file else File(dir, "$ACTIVE_FILE_NAME.${index - 1}")
            val target = File(dir, "$ACTIVE_FILE_NAME.$index")
            if (!source.exists()) continue
            if (target.exists()) target.delete()
            source.renameTo(target)
        }
    }

    private fun formatEntry(level: String, tag: String, message: String, stack: String): String {
        val time = timeFormatter.get()?.format(Date()) ?: "unknown-time"
        val thread = truncateForDiagnostics(Thread.currentThread().name, MAX_THREAD_CHARS)
        val builder = StringBuilder()
        // Each entry takes the form time [level] pid= thread= tag= message, followed by every
        // stack line indented four spaces.
        builder.append(time)
            .append(" [").append(level).append("]")
            .append(" pid=").append(Process.myPid())
            .append(" thread=").append(thread)
            .append(" tag=").append(tag)
            .append(' ').append(message)
            .append('\n')
        if (stack.isNotEmpty()) {
            stack.lineSequence().forEach { line ->
                builder.append("    ").append(line).append('\n')
            }
        }
        return builder.toString()
    }

    private fun stackTraceText(throwable: Throwable): String {
        // An OutOfMemoryError gets only its class and message, which avoids walking frames when
        // memory is short.
        if (throwable is OutOfMemoryError) return throwableSummary(throwable)
        val builder = StringBuilder()
        var current: Throwable? = throwable
        var causeIndex = 0
        // At most four throwables in the cause chain are printed, stopping early once the text
        // reaches 8,192 chars. For example, a six-deep chain prints four entries plus the
        // truncated-causes marker.
        while (current != null && causeIndex < MAX_CAUSE_DEPTH && builder.length < MAX_STACK_CHARS) {
            if (causeIndex > 0) builder.append("\nCaused by: ")
            appendThrowable(builder, current)
            current = current.cause
            causeIndex++
        }
        if (current != null && builder.length < MAX_STACK_CHARS) {
            builder.append("\nCaused by: ...[truncated causes]")
        }
        // A single appended line can overshoot the cap, so the final text is truncated again.
        return truncateForDiagnostics(builder.toString(), MAX_STACK_CHARS)
    }

    private fun appendThrowable(builder: StringBuilder, throwable: Throwable) {
        builder.append(throwableSummary(throwable))
        val frames = throwable.stackTrace
        // For example, a throwable with 50 frames prints 32 lines and then "... 18 more".
        val frameCount = minOf(frames.size, MAX_STACK_FRAMES_PER_THROWABLE)
        for (index in 0 until frameCount) {
            if (builder.length >= MAX_STACK_CHARS) return
            builder.append("\n\tat ").append(frames[index])
        }
        if (frames.size > frameCount && builder.length < MAX_STACK_CHARS) {
            builder.append("\n\t... ").append(frames.size - frameCount).append(" more")
        }
    }

    private fun throwableSummary(throwable: Throwable): String {
        val builder = StringBuilder()
        builder.append(throwable.javaClass.name)
        val message = truncateForDiagnostics(throwable.message.orEmpty(), MAX_THROWABLE_MESSAGE_CHARS)
        if (message.isNotBlank()) {
            builder.append(": ").append(message)
        }
        return builder.toString()
    }

    private fun copyThrowableForRemoteSink(throwable: Throwable): Throwable? {
        if (throwable is OutOfMemoryError) return null
        return runCatching {
            // Sinks receive a new RuntimeException whose message is the original class name and
            // message, carrying the first 32 frames and no causes. A failed copy yields null.
            DiagnosticThrowable(throwableSummary(throwable)).also { sanitized ->
                sanitized.stackTrace = throwable.stackTrace
                    .asSequence()
                    .take(MAX_REMOTE_STACK_FRAMES)
                    .toList()
                    .toTypedArray()
            }
        }.getOrNull()
    }

    // Carries only a copied summary and trimmed frames; skips capturing its own stack.
    private class DiagnosticThrowable(message: String) : RuntimeException(message) {
        /**
         * Returning this without calling super skips capturing the constructor's own frames, which
         * are overwritten right after construction anyway.
         */
        override fun fillInStackTrace(): Throwable = this
    }

    private fun sanitizeRemoteFields(fields: Map<String, String>): Map<String, String> {
        if (fields.isEmpty()) return emptyMap()
        // Keys are trimmed and blank ones dropped before the limit applies, so up to 64 non-blank
        // keys survive in iteration order. If two keys become equal after trimming or truncation,
        // toMap keeps the later value.
        return fields.entries
            .asSequence()
            .mapNotNull { (key, value) ->
                val safeKey = truncateForDiagnostics(key.trim(), MAX_REMOTE_FIELD_KEY_CHARS)
                if (safeKey.isBlank()) return@mapNotNull null
                safeKey to truncateForDiagnostics(value, MAX_REMOTE_FIELD_VALUE_CHARS)
            }
            .take(MAX_REMOTE_FIELDS)
            .toMap()
    }

    private fun truncateForDiagnostics(value: String, maxChars: Int): String {
        if (value.length <= maxChars) return value
        // For example, a 100-char tag with a limit of 96 becomes its first 96 chars plus
        // "...[truncated chars=4]", so the result can exceed the limit by the suffix length.
        return value.substring(0, maxChars) + "...[truncated chars=${value.length - maxChars}]"
    }

    private fun isHeapUnderPressure(): Boolean {
        val runtime = Runtime.getRuntime()
        val max = runtime.maxMemory()
        val used = runtime.totalMemory() - runtime.freeMemory()
        val available = max - used
        // The heap counts as pressured when less than 8 MiB or less than 5% of max is free. 8 MiB
        // is 5% of 160 MiB, so the percent rule dominates above that max. Integer division floors
        // the percent.
        return available < MIN_HEAP_FREE_BYTES ||
            available * 100L / max < MIN_HEAP_FREE_PERCENT
    }

    private fun warnLowMemoryDropIfNeeded() {
        val now = System.currentTimeMillis()
        val previous = lastMemoryPressureWarningAtMs.get()
        // The compareAndSet lets only one of several racing threads log per 30-second window.
        if (now - previous >= MEMORY_PRESSURE_WARNING_INTERVAL_MS &&
            lastMemoryPressureWarningAtMs.compareAndSet(previous, now)
        ) {
            runCatching {
                Log.w(INTERNAL_TAG, "Recording diagnostics skipped due to low heap")
            }
        }
    }
}
