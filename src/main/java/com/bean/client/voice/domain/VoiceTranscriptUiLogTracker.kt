/*
 * Throttles diagnostic logging of transcript text, keeping per-kind maps of the last seen text,
 * the last logged text and the last log time. logIfChanged calls eventIfChanged and writes one
 * line through RecordingDiagnosticLogger only when an event comes back. eventIfChanged drops blank
 * or unchanged text, then asks shouldLogTranscriptUpdate whether the change is worth logging.
 * clear empties all three maps, so the next text of each kind logs again.
 */
package com.bean.client.voice.domain

import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger

class VoiceTranscriptUiLogTracker(
    private val logTag: String,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    // Updated for every new non-blank text, even when that text is then not logged, so an exact
    // repeat is rejected early.
    private val lastSeenByKind = linkedMapOf<String, String>()
    // These hold what was actually logged, and the throttling rules compare against them rather
    // than against lastSeenByKind.
    private val lastLoggedTextByKind = linkedMapOf<String, String>()
    private val lastLoggedAtMsByKind = linkedMapOf<String, Long>()

    fun logIfChanged(kind: String, text: String, merged: Boolean, context: String): Boolean {
        val event = eventIfChanged(kind, text, merged) ?: return false
        RecordingDiagnosticLogger.i(
            logTag,
            "event=transcript_ui kind=${event.kind} chars=${event.chars} text=${event.text} merged=${event.merged} $context",
        )
        return true
    }

    fun eventIfChanged(kind: String, text: String, merged: Boolean): VoiceTranscriptUiLogEvent? {
        val cleaned = text.trim()
        if (cleaned.isEmpty()) return null
        if (cleaned == lastSeenByKind[kind]) return null
        lastSeenByKind[kind] = cleaned
        val lastLogged = lastLoggedTextByKind[kind].orEmpty()
        // A kind that has never been logged reads as time 0, which disables the interval rule. Its
        // empty lastLogged makes it log anyway.
        val lastLoggedAt = lastLoggedAtMsByKind[kind] ?: 0L
        val timestampMs = nowMs()
        if (!shouldLogTranscriptUpdate(kind, cleaned, lastLogged, lastLoggedAt, timestampMs)) return null
        lastLoggedTextByKind[kind] = cleaned
        lastLoggedAtMsByKind[kind] = timestampMs
        return VoiceTranscriptUiLogEvent(
            kind = kind,
            chars = cleaned.length,
            text = cleaned.diagnosticText(),
            merged = merged,
        )
    }

    fun clear() {
        lastSeenByKind.clear()
        lastLoggedTextByKind.clear()
        lastLoggedAtMsByKind.clear()
    }

    private fun shouldLogTranscriptUpdate(
        kind: String,
        cleaned: String,
        lastLogged: String,
        lastLoggedAt: Long,
        now: Long,
    ): Boolean {
        // Kinds containing final or tail, in any letter case, log on every changed text.
        if (kind.contains("final", ignoreCase = true) || kind.contains("tail", ignoreCase = true)) {
            return true
        }
        if (lastLogged.isEmpty()) return true
        // Example: a last logged text of 2 chars followed by one of 4 chars logs, because it
        // crosses the 4-char threshold.
        if (lastLogged.length < TRANSCRIPT_SHORT_EXPANSION_CHARS && cleaned.length >= TRANSCRIPT_SHORT_EXPANSION_CHARS) {
            return true
        }
        // Growth of 12 or more chars logs, for example from 10 to 22. Shrinking text gives a
        // negative delta and never passes this check.
        if (cleaned.length - lastLogged.length >= TRANSCRIPT_LOG_CHAR_DELTA) return true
        if (cleaned.isTranscriptBoundary()) return true
        // Otherwise the update logs only if at least 2500 ms have passed since this kind was last
        // logged.
        return lastLoggedAt > 0L && now - lastLoggedAt >= TRANSCRIPT_PARTIAL_LOG_MIN_INTERVAL_MS
    }

    private fun String.diagnosticText(): String {
        val value = replace('\n', ' ').replace('\r', ' ').trim()
        if (value.length <= MAX_TRANSCRIPT_LOG_CHARS) return value
        // Text over 160 chars keeps only its last 160 behind a marker, so a 200-char text loses
        // its first 40.
        return "...<tail>${value.takeLast(MAX_TRANSCRIPT_LOG_CHARS)}"
    }

    private fun String.isTranscriptBoundary(): Boolean =
        lastOrNull()?.let { it in TRANSCRIPT_BOUNDARY_CHARS } ?: false

    private companion object {
        const val MAX_TRANSCRIPT_LOG_CHARS = 160
        const val TRANSCRIPT_LOG_CHAR_DELTA = 12
        const val TRANSCRIPT_PARTIAL_LOG_MIN_INTERVAL_MS = 2_500L
        const val TRANSCRIPT_SHORT_EXPANSION_CHARS = 4
        val TRANSCRIPT_BOUNDARY_CHARS =
            setOf('\u3002', '\uff1f', '\uff01', '\uff1b', '.', '?', '!', ';')
    }
}
