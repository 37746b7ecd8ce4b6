/*
 * Gates two streams of transcript text: which partial results get dispatched, and which transcript
 * updates get written to the diagnostic log. Per-kind maps keep the last text seen and the last
 * text and time logged. Text is trimmed and compared against that state. It passes when it is new
 * and grew enough, shrank, ends in sentence punctuation, or enough time has passed. All timing
 * goes through the injectable `nowMs` clock.
 */
package com.bean.client.asr.domain

import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger

class RealtimeTranscriptDispatchTracker(
    private val logTag: String,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    // Trimmed text of the last partial that passed `shouldDispatchPartial`. When it is empty, the
    // next non-empty partial always passes.
    private var lastDispatchedPartialText: String = ""
    private var lastDispatchedPartialAtMs: Long = 0L
    // Last text seen per kind, updated even when logging is throttled, so an exact repeat is
    // skipped outright.
    private val transcriptLastSeenByKind = linkedMapOf<String, String>()
    private val transcriptLastLoggedTextByKind = linkedMapOf<String, String>()
    private val transcriptLastLoggedAtMsByKind = linkedMapOf<String, Long>()

    fun resetPartialDispatchState(reason: String) {
        // Nothing has been dispatched since the last reset, so the method skips both the log line
        // and the clear.
        if (lastDispatchedPartialText.isBlank() && lastDispatchedPartialAtMs == 0L) {
            return
        }
        RecordingDiagnosticLogger.i(
            logTag,
            "event=grpc_partial_dispatch_state_reset reason=$reason previousChars=${lastDispatchedPartialText.length}",
        )
        lastDispatchedPartialText = ""
        lastDispatchedPartialAtMs = 0L
    }

    fun clearTranscriptLogState() {
        transcriptLastSeenByKind.clear()
        transcriptLastLoggedTextByKind.clear()
        transcriptLastLoggedAtMsByKind.clear()
    }

    // Example: the last dispatch was "hello" at 1000 ms. "hello w" at 1050 passes, because it grew
    // by 2. "hellox" at 1050 fails, because it grew by 1 after only 50 ms, but the same text at
    // 1120 passes. "hello " trims to the same text and always fails.
    fun shouldDispatchPartial(text: String): Boolean {
        val cleaned = text.trim()
        if (cleaned.isEmpty() || cleaned == lastDispatchedPartialText) {
            return false
        }
        val now = nowMs()
        val shouldDispatch = lastDispatchedPartialText.isEmpty() ||
            cleaned.length < lastDispatchedPartialText.length ||
            cleaned.length - lastDispatchedPartialText.length >= PARTIAL_DISPATCH_CHAR_DELTA ||
            isTranscriptBoundary(cleaned) ||
            now - lastDispatchedPartialAtMs >= PARTIAL_DISPATCH_MIN_INTERVAL_MS
        if (!shouldDispatch) {
            return false
        }
        lastDispatchedPartialText = cleaned
        lastDispatchedPartialAtMs = now
        return true
    }

    fun logTranscriptIfChanged(kind: String, text: String) {
        val cleaned = text.trim()
        if (cleaned.isEmpty() || cleaned == transcriptLastSeenByKind[kind]) {
            return
        }
        transcriptLastSeenByKind[kind] = cleaned
        val previousLogged = transcriptLastLoggedTextByKind[kind].orEmpty()
        val now = nowMs()
        val previousLoggedAt = transcriptLastLoggedAtMsByKind[kind] ?: 0L
        // A throttled update still updated the last-seen text above, but the last-logged text and
        // time stay put, so the growth deltas keep counting from the last logged text.
        if (!shouldLogTranscriptUpdate(kind, cleaned, previousLogged, previousLoggedAt, now)) {
            return
        }
        transcriptLastLoggedTextByKind[kind] = cleaned
        transcriptLastLoggedAtMsByKind[kind] = now
        RecordingDiagnosticLogger.i(
            logTag,
            "event=transcript_raw kind=$kind chars=${cleaned.length} text=${diagnosticText(cleaned)}",
        )
    }

    // This is a read-only check against the state kept for kind "grpc_partial". It records
    // nothing, so its answer changes only after `logTranscriptIfChanged` logs that kind.
    fun shouldLogPartialServerMessage(text: String): Boolean {
        val cleaned = text.trim()
        if (cleaned.isEmpty()) {
            return false
        }
        val kind = "grpc_partial"
        val previousLogged = transcriptLastLoggedTextByKind[kind].orEmpty()
        val previousLoggedAt = transcriptLastLoggedAtMsByKind[kind] ?: 0L
        return shouldLogTranscriptUpdate(kind, cleaned, previousLogged, previousLoggedAt, nowMs())
    }

    private fun shouldLogTranscriptUpdate(
        kind: String,
        cleaned: String,
        lastLogged: String,
        lastLoggedAt: Long,
        now: Long,
    ): Boolean {
        // Any kind whose name contains "final" or "tail" is logged on every change, with no
        // throttling.
        if (kind.contains("final", ignoreCase = true) || kind.contains("tail", ignoreCase = true)) {
            return true
        }
        if (lastLogged.isEmpty()) {
            return true
        }
        // Crossing from under 4 chars to 4 or more counts as worth logging, for example "ok"
        // growing to "okay".
        if (lastLogged.length < TRANSCRIPT_SHORT_EXPANSION_CHARS && cleaned.length >= TRANSCRIPT_SHORT_EXPANSION_CHARS) {
            return true
        }
        if (cleaned.length - lastLogged.length >= TRANSCRIPT_LOG_CHAR_DELTA) {
            return true
        }
        if (isTranscriptBoundary(cleaned)) {
            return true
        }
        // The time rule needs a previous log time above zero.
        return lastLoggedAt > 0L && now - lastLoggedAt >= TRANSCRIPT_PARTIAL_LOG_MIN_INTERVAL_MS
    }

    private fun diagnosticText(text: String): String {
        val oneLine = text.replace('\n', ' ').replace('\r', ' ').trim()
        return if (oneLine.length <= MAX_TRANSCRIPT_LOG_CHARS) {
            oneLine
        } else {
            "...<tail>${oneLine.takeLast(MAX_TRANSCRIPT_LOG_CHARS)}"
        }
    }

    private fun isTranscriptBoundary(text: String): Boolean {
        return text.lastOrNull() in TRANSCRIPT_BOUNDARY_CHARS
    }

    private companion object {
        const val MAX_TRANSCRIPT_LOG_CHARS = 160
        const val TRANSCRIPT_SHORT_EXPANSION_CHARS = 4
        const val TRANSCRIPT_LOG_CHAR_DELTA = 12
        const val TRANSCRIPT_PARTIAL_LOG_MIN_INTERVAL_MS = 2500L
        const val PARTIAL_DISPATCH_CHAR_DELTA = 2
        const val PARTIAL_DISPATCH_MIN_INTERVAL_MS = 120L
        val TRANSCRIPT_BOUNDARY_CHARS = setOf('。', '？', '！', '；', '.', '?', '!', ';')
    }
}
