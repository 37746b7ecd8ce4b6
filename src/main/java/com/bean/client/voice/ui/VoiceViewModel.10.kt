package com.bean.client.voice.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.api.AsrTranscriptUpdate
import com.bean.client.asr.domain.TranscriptSegmentUi
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceViewModel(application: Application) : AndroidViewModel(application) {

    private var volcRealtimeUnrecoverable: Boolean = false
    private var guestRealtimeAuthBlocked: Boolean = false
    private var realtimePartialStartSec: Int = 0
    private var forceNextRealtimeSegmentStartFromTimer: Boolean = false
    private var lastRealtimeUiSyncAtMs: Long = 0L
    private var lastMissingFrameStatusAtMs: Long = 0L
    private val transcriptEngine = VoiceTranscriptEngine()
    /**
     * Shared with the display builder on every build; only resetPublishedTranscriptTimestamps
     * clears it.
     */
    private val publishedTranscriptSegmentTimestamps: MutableList<Int> = mutableListOf()
    private val recordedWordCounter = ClientRecordedWordCounter()

    private var frozenBeforeWsReset: String = ""
    private var realtimePartialLine: String = ""

    internal val _state: MutableStateFlow<VoiceUiState> = MutableStateFlow(VoiceUiState())

    private fun volcCallbacks(): AsrStreamCallbacks = AsrStreamCallbacks(
        onResult = { text ->
            clearVolcConnectionHintIfNeeded("asr_result")
            val merged = mergeIncomingAfterWsReset(text)
            logTranscriptUiIfChanged("realtime_raw_ui", text, merged = false)
            logTranscriptUiIfChanged("realtime_merged_ui", merged, merged = true)
            val startSec = realtimeTimestampForIncomingSegment(_state.value, merged)
            transcriptEngine.applyAsrFullText(
                fullText = merged,
                nowMs = System.currentTimeMillis(),
                timestampSec = startSec,
                allowAutomaticCommit = false,
            )
            syncRealtimeTranscriptUi(kind = "result")
        },
        onError = { message ->
            if (handleGuestRealtimeAuthRequired(message)) {
                // Guest auth errors skip the unrecoverable check, backpressure and logging.
                return@AsrStreamCallbacks
            }
            handleVolcRealtimeUnrecoverableIfNeeded(message)
            if (!volcRealtimeUnrecoverable) {
                // Backpressure is applied only while the stream is still recoverable.
                applyVolcBackpressureIfNeeded(message)
            }
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=asr_transport_error message=$message snapshot=${recordingDiagnosticSnapshot()}",
            )
        },
        onAbnormalEnd = {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=asr_transport_abnormal_end snapshot=${recordingDiagnosticSnapshot()}",
            )
            if (guestRealtimeAuthBlocked && isGuestRealtimeAwaitingLogin()) {
                // No reconnect while a guest is blocked waiting for login. The reconnect is left
                // to whatever ends that wait.
                RecordingDiagnosticLogger.w(
                    "VoiceViewModel",
                    "event=asr_transport_reconnect_skip reason=guest_auth_required snapshot=${recordingDiagnosticSnapshot()}",
                )
                return@AsrStreamCallbacks
            }
            scheduleVolcReconnect(immediate = true)
        },
        onRecoverRequired = { reason, missingFrames ->
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=asr_resume_required reason=$reason missingCount=${missingFrames.size} snapshot=${recordingDiagnosticSnapshot()}",
            )
            maybeShowMissingFrameStatus(reason = reason, missingCount = missingFrames.size)
        },
        onRealtimePartial = { update ->
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=realtime_partial_callback chars=${update.text.length} beginMs=${update.beginMs} endMs=${update.endMs} snapshot=${recordingDiagnosticSnapshot()}",
            )
            applyRealtimePartial(update)
        },
        onRealtimeFinal = { update ->
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=realtime_final_callback chars=${update.text.length} beginMs=${update.beginMs} endMs=${update.endMs} snapshot=${recordingDiagnosticSnapshot()}",
            )
            applyRealtimeFinal(update)
        },
        onGhostPartial = { ghostText ->
            clearVolcConnectionHintIfNeeded("ghost_partial")
            frozenBeforeWsReset = ""
            logTranscriptUiIfChanged("realtime_ghost_ui", ghostText, merged = false)
            applyRealtimeGhostPartial(ghostText)
        },
    )

    private fun applyRealtimePartial(update: AsrTranscriptUpdate) {
        val text = update.text.trim()
        if (text.isEmpty()) return
        clearVolcConnectionHintIfNeeded("asr_partial")
        frozenBeforeWsReset = ""
        logTranscriptUiIfChanged("realtime_partial_ui", text, merged = false)
        val startSec = realtimeTimestampForIncomingSegment(_state.value, text)
        applyRealtimeTranscriptSnapshot(text, startSec, kind = "partial")
    }

    private fun applyRealtimeFinal(update: AsrTranscriptUpdate) {
        val text = update.text.trim()
        if (text.isEmpty()) return
        clearVolcConnectionHintIfNeeded("asr_final")
        frozenBeforeWsReset = ""
        logTranscriptUiIfChanged("realtime_final_ui", text, merged = false)
        val startSec = realtimeTimestampForIncomingSegment(_state.value, text)
        val beforeSegmentCount = transcriptEngine.segments.size
        val committed = commitRealtimeFinalSegment(text, startSec)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=realtime_final_committed chars=${text.length} beginMs=${update.beginMs} " +
                "endMs=${update.endMs} startSec=$startSec committed=$committed " +
                "beforeSegments=$beforeSegmentCount afterSegments=${transcriptEngine.segments.size} " +
                transcriptEngineDiagnosticContext(),
        )
        // resetRealtimeTranscriptState clears forceNextRealtimeSegmentStartFromTimer, so the flag
        // must be set after it. The next incoming segment then drops the current segment and takes
        // a fresh timer timestamp instead of continuing the finalized one.
        resetRealtimeTranscriptState()
        forceNextRealtimeSegmentStartFromTimer = true
        publishFinalTranscriptSegments()
        if (!committed) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=realtime_final_no_new_segment chars=${text.length} beginMs=${update.beginMs} " +
                    "endMs=${update.endMs} ${transcriptEngineDiagnosticContext()}",
            )
        }
    }

    /**
     * Tries three ways in turn: commit the final text, then commit the partial that was live
     * before, then append a display-only segment. It returns false only when both the partial and
     * the final text are blank.
     */
    private fun commitRealtimeFinalSegment(text: String, startSec: Int): Boolean {
        // Read before the first applyFinalText, so the second attempt uses the partial as it stood
        // before the final arrived.
        val previousPartial = transcriptEngine.currentSegmentTranscript().trim()
        if (transcriptEngine.applyFinalText(text, startSec)) return true
        if (previousPartial.isNotEmpty() && transcriptEngine.applyFinalText(previousPartial, startSec)) {
            return true
        }
        // Fall back to showing the previous partial (or the final text) as its own segment
        val fallback = previousPartial.ifBlank { text }
        if (fallback.isBlank()) return false
        return transcriptEngine.appendFinalSegmentForDisplay(fallback, startSec)
    }

    private fun applyRealtimeGhostPartial(text: String) {
        val ghost = text.trim()
        if (ghost.isEmpty()) return
        val current = _state.value
        // Prefers the line this class last published and falls back to the state's line.
        val previousLive = realtimePartialLine.ifBlank { current.liveTranscriptLine }.trim()
        val relation = ghostReplayRelation(incoming = ghost, previousLive = previousLive)
        if (relation == GhostReplayRelation.OLDER_OR_DUPLICATE) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=realtime_ghost_replay_suppressed incomingChars=${ghost.length} " +
                    "previousChars=${previousLive.length} ${transcriptLogContext()}",
            )
            return
        }
        val startSec = when (relation) {
            GhostReplayRelation.CONTINUATION -> realtimeTimestampForIncomingSegment(current, ghost)
            GhostReplayRelation.UNRELATED -> {
                // Clear a pending force flag because the timer timestamp is taken here. Otherwise
                // the next incoming segment would clear the segment started by this ghost.
                forceNextRealtimeSegmentStartFromTimer = false
                transcriptEngine.clearCurrentSegment()
                clearRealtimePublishedLiveState()
                timestampForNewTranscriptSegment()
            }
            // The when must be exhaustive; this case has already returned above.
            GhostReplayRelation.OLDER_OR_DUPLICATE -> return
        }
        applyRealtimeTranscriptSnapshot(ghost, startSec, kind = "ghost_partial")
    }

    private fun ghostReplayRelation(incoming: String, previousLive: String): GhostReplayRelation {
        val normalizedIncoming = compactTranscriptForReplay(incoming)
        // A ghost that compacts to nothing is treated as a duplicate, so nothing is applied.
        if (normalizedIncoming.isEmpty()) return GhostReplayRelation.OLDER_OR_DUPLICATE
        val normalizedLive = compactTranscriptForReplay(previousLive)
        if (normalizedLive.isNotEmpty()) {
            when {
                // The live line already contains the incoming ghost, so it is a replay. For
                // example, live "hello wor" with incoming "hello" is suppressed, while incoming
                // "hello world" continues it.
                normalizedLive == normalizedIncoming || normalizedLive.startsWith(normalizedIncoming) ->
                    return GhostReplayRelation.OLDER_OR_DUPLICATE
                normalizedIncoming.startsWith(normalizedLive) ->
                    return GhostReplayRelation.CONTINUATION
            }
        }

        // If the live line alone does not match, compare against committed segments plus the live
        // line, for a replay that spans text already committed.
        val normalizedVisible = compactTranscriptForReplay(visibleRealtimeTranscript(previousLive))
        if (normalizedVisible.isEmpty()) return GhostReplayRelation.UNRELATED
        if (normalizedVisible == normalizedIncoming || normalizedVisible.startsWith(normalizedIncoming)) {
            return GhostReplayRelation.OLDER_OR_DUPLICATE
        }
        if (normalizedIncoming.startsWith(normalizedVisible)) {
            return GhostReplayRelation.CONTINUATION
        }

        // The last check is against committed text only. Anything matching none of the three
        // checks is UNRELATED and starts a new segment.
        val normalizedCommitted = compactTranscriptForReplay(committedRealtimeTranscript())
        if (normalizedCommitted.isNotEmpty()) {
            if (normalizedCommitted.startsWith(normalizedIncoming)) {
                return GhostReplayRelation.OLDER_OR_DUPLICATE
            }
            if (normalizedIncoming.startsWith(normalizedCommitted)) {
                return GhostReplayRelation.CONTINUATION
            }
        }
        return GhostReplayRelation.UNRELATED
    }

    private fun visibleRealtimeTranscript(previousLive: String): String {
        return committedRealtimeTranscript() + previousLive.trim()
    }

    private fun committedRealtimeTranscript(): String {
        val builder = StringBuilder()
        transcriptEngine.segments.forEach { builder.append(it.transcript.trim()) }
        return builder.toString()
    }

    private fun applyRealtimeTranscriptSnapshot(
        text: String,
        startSec: Int,
        kind: String,
        allowAutomaticCommit: Boolean = false,
    ) {
        // A startSec of 0 never repairs the start. The repair runs both before and after
        // applyAsrFullText, so the current segment gets startSec whether it existed before the
        // text was applied or only after.
        if (startSec > 0) {
            transcriptEngine.repairCurrentSegmentStartIfUnset(startSec)
        }
        transcriptEngine.applyAsrFullText(
            fullText = text,
            nowMs = System.currentTimeMillis(),
            timestampSec = startSec,
            allowAutomaticCommit = allowAutomaticCommit,
        )
        if (startSec > 0) {
            transcriptEngine.repairCurrentSegmentStartIfUnset(startSec)
        }
        syncRealtimeTranscriptUi(kind)
    }

    private fun syncRealtimeTranscriptUi(kind: String) {
        val current = _state.value
        val liveTranscript = transcriptEngine.currentSegmentTranscript()
        // The first visible text after a blank live line always bypasses the throttle below.
        val forceUiSync = liveTranscript.isNotBlank() && current.liveTranscriptLine.isBlank()
        val previewDisplay = previewPublishedTranscriptDisplay(liveTranscript)
        val nextStartSec = previewDisplay.liveStartSec
        // Nothing to publish when the live text, its start and the segments all match the current
        // state.
        if (liveTranscript == current.liveTranscriptLine &&
            nextStartSec == current.liveSegmentStartSec &&
            previewDisplay.segments == current.transcriptSegments
        ) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        val isBoundary = isTranscriptBoundary(liveTranscript)
        val deltaChars = liveTranscript.length - current.liveTranscriptLine.length
        // Throttles small growth. An update of 0 or 1 extra chars, not at a boundary, within 120
        // ms of the last sync is dropped. For example, with the last sync at 1000 ms, a one-char
        // update at 1080 is dropped and one at 1130 is published. Shrinking text and ghost
        // partials always publish.
        if (kind != "final" &&
            kind != "ghost_partial" &&
            !forceUiSync &&
            deltaChars in 0..1 &&
            !isBoundary &&
            now - lastRealtimeUiSyncAtMs < 120L
        ) {
            return
        }
        val display = previewPublishedTranscriptDisplay(liveTranscript)
        val publishedLiveStartSec = display.liveStartSec
        val nextWordCount = recordWordCountSnapshot(
            segments = display.segments,
            liveText = liveTranscript,
            reason = "realtime_sync",
        )
        lastRealtimeUiSyncAtMs = now
        realtimePartialLine = liveTranscript
        realtimePartialStartSec = publishedLiveStartSec
        // The published word count never decreases, even if the counter returns less.
        _state.update {
            it.copy(
                transcriptSegments = display.segments,
                liveTranscriptLine = liveTranscript,
                liveSegmentStartSec = publishedLiveStartSec,
                recordedWordCount = nextWordCount.coerceAtLeast(it.recordedWordCount),
            )
        }
    }

    private fun previewPublishedTranscriptDisplay(live: String): TranscriptDisplay {
        return buildPublishedTranscriptDisplay(live = live, freezeNewSegments = false)
    }

    private fun freezePublishedTranscriptDisplay(live: String): TranscriptDisplay {
        return buildPublishedTranscriptDisplay(live = live, freezeNewSegments = true)
    }

    private fun buildPublishedTranscriptDisplay(
        live: String,
        freezeNewSegments: Boolean,
    ): TranscriptDisplay {
        val current = _state.value
        return buildTranscriptDisplayWithFrozenTimestamps(
            finalSegments = transcriptEngine.segments,
            liveTranscript = live,
            liveStartSecHint = timestampForNewTranscriptSegment(),
            currentSegments = current.transcriptSegments,
            previousLiveTranscript = current.liveTranscriptLine,
            previousLiveStartSec = current.liveSegmentStartSec,
            publishedSegmentStartSecs = publishedTranscriptSegmentTimestamps,
            freezeNewSegments = freezeNewSegments,
        )
    }

    private fun resetPublishedTranscriptTimestamps() {
        publishedTranscriptSegmentTimestamps.clear()
    }

    private fun resetRecordedWordCounter() {
        recordedWordCounter.reset()
    }

    private fun recordWordCountSnapshot(
        segments: List<TranscriptSegmentUi>,
        liveText: String,
        reason: String,
    ): Int {
        val previous = recordedWordCounter.count
        val next = recordedWordCounter.recordSnapshot(segments, liveText)
        if (next != previous) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recorded_word_count_update reason=$reason source=text " +
                    "before=$previous after=$next textCount=${recordedWordCounter.textCount} " +
                    "audioCount=${recordedWordCounter.audioCount} segments=${segments.size} " +
                    "liveChars=${liveText.length} snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
        return next
    }

    private fun resetRealtimeTranscriptState() {
        realtimePartialLine = ""
        realtimePartialStartSec = 0
        // A zero makes the next update pass the 120 ms throttle, since elapsedRealtime is far
        // above 120 ms.
        lastRealtimeUiSyncAtMs = 0L
        forceNextRealtimeSegmentStartFromTimer = false
    }

    private fun resetMissingFrameStatusThrottle() {
        lastMissingFrameStatusAtMs = 0L
    }

    private fun maybeShowMissingFrameStatus(reason: String, missingCount: Int) {
        if (missingCount <= 0) return
        val now = SystemClock.elapsedRealtime()
        // A zero means no status has been shown yet, so the first one always shows. Later ones
        // within 30 000 ms are only logged.
        if (lastMissingFrameStatusAtMs > 0L &&
            now - lastMissingFrameStatusAtMs < MISSING_FRAME_STATUS_THROTTLE_MS
        ) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=asr_resume_required_status_suppressed reason=$reason missingCount=$missingCount snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        lastMissingFrameStatusAtMs = now
        // The full-width colon and reason are appended only when the reason is non-blank.
        val detail = reason.trim().takeIf { it.isNotEmpty() }?.let { "：$it" }.orEmpty()
        _state.update {
            it.copy(statusText = "检测到缺帧，已自动补发 $missingCount 帧$detail")
        }
    }

    private fun realtimeTimestampForIncomingSegment(current: VoiceUiState, incomingText: String): Int {
        // The flag is consumed once. The current segment is dropped so the incoming text starts a
        // new segment at the timer position.
        if (forceNextRealtimeSegmentStartFromTimer) {
            forceNextRealtimeSegmentStartFromTimer = false
            transcriptEngine.clearCurrentSegment()
            clearRealtimePublishedLiveState()
            return timestampForNewTranscriptSegment()
        }
        // Reuse the live segment's timestamp when one is available for this text; otherwise use
        // the timer.
        currentRealtimeLiveTimestampOrNull(current, incomingText)?.let { return it }
        return timestampForNewTranscriptSegment()
    }
}

private const val TAG = "VoiceViewModel"

private const val MISSING_FRAME_STATUS_THROTTLE_MS = 30_000L
