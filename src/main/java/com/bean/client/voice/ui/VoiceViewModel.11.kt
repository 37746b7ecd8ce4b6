package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.voice.domain.VoiceTranscriptUiLogTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows part 11 of the VoiceViewModel class. This part handles the live
// transcript line state, publishing final transcript segments, transcript merging and
// logging helpers, and the serialized PCM pump and flush for Volc uploads.
// Members declared in other parts that this code uses:
//   private fun activeRecordingScopeOrNull(reason: String): RecordingSessionScope?
//   private fun launchInRecordingScope(reason: String, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job
//   internal fun recordingDiagnosticSnapshot(): String
//   private fun recordWordCountSnapshot(segments: List<TranscriptSegmentUi>, liveText: String, reason: String): Int
//   private suspend fun pumpPcmToVolc(maxPackets: Int)
//   internal suspend fun stageQueuedPcmLocally(reason: String, maxPackets: Int)
//   private fun durationSeconds(): Int
//   private fun isGuestLocalOnlyRecording(state: VoiceUiState? = null): Boolean
class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val transcriptUiLogTracker = VoiceTranscriptUiLogTracker()
    internal val _state = MutableStateFlow(VoiceUiState())
    private val transcriptEngine = VoiceTranscriptEngine()
    private var volcUploadWorkerJob: Job? = null
    /**
     * One buffered slot holds at most one pending wakeup for the worker. While that slot is full,
     * further tryEmit calls return false, so a burst of requests collapses into a single pump
     * pass.
     */
    internal val volcUploadRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val volcUploadPumpMutex = Mutex()
    private var volcRealtimeUnrecoverable = false
    private var forceNextRealtimeSegmentStartFromTimer = false
    private var frozenBeforeWsReset: String = ""
    private var realtimePartialLine: String = ""
    private var realtimePartialStartSec: Int = 0
    private val publishedTranscriptSegmentTimestamps = mutableListOf<Int>()
    private var lastRealtimeUiSyncAtMs: Long = 0L

    /** Start time of the live line: prefer the in-memory partial, else the UI state. */
    private fun currentRealtimeLiveTimestampOrNull(current: VoiceUiState, incomingText: String): Int? {
        // The in-memory partial is checked before the UI line because it may be newer than the
        // last UI sync.
        val partial = realtimePartialLine.trim()
        if (partial.isNotBlank() && transcriptRelatesToPublishedLive(incomingText, partial)) {
            return realtimePartialStartSec
        }
        val fromUi = current.liveTranscriptLine.trim()
        if (fromUi.isNotBlank() && transcriptRelatesToPublishedLive(incomingText, fromUi)) {
            return current.liveSegmentStartSec
        }
        return null
    }

    private fun clearRealtimePublishedLiveState() {
        realtimePartialLine = ""
        realtimePartialStartSec = 0
    }

    private fun clearVisibleLiveTranscriptLine() {
        // The update is skipped when the line is already cleared, so collectors are not notified
        // for no change.
        if (_state.value.liveTranscriptLine.isNotBlank() || _state.value.liveSegmentStartSec != 0) {
            _state.update {
                it.copy(liveTranscriptLine = "", liveSegmentStartSec = 0)
            }
        }
    }

    private fun publishFinalTranscriptSegments() {
        val beforeSegments = _state.value.transcriptSegments.size
        val beforeRev = _state.value.transcriptStructureRevision
        // The engine segments are copied, so later engine changes do not alter the published state
        // until the next publish.
        val snapshot = transcriptEngine.segments.toList()
        val recordedWords = recordWordCountSnapshot(snapshot, "", "publish_final")
        // The published timestamps are rebuilt to match exactly the snapshot being published.
        publishedTranscriptSegmentTimestamps.clear()
        publishedTranscriptSegmentTimestamps.addAll(snapshot.map { it.timestampSeconds })
        _state.update {
            it.copy(
                transcriptSegments = snapshot,
                liveTranscriptLine = "",
                liveSegmentStartSec = 0,
                recordedWordCount = recordedWords.coerceAtLeast(it.recordedWordCount),
                transcriptStructureRevision = it.transcriptStructureRevision + 1
            )
        }
        clearRealtimePublishedLiveState()
        // Resetting the sync time means the next realtime sync sees no previous sync.
        lastRealtimeUiSyncAtMs = 0L
        val afterSegments = snapshot.size
        val afterRev = _state.value.transcriptStructureRevision
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=transcript_segments_published uiSegments=$beforeSegments->$afterSegments structureRev=$beforeRev->$afterRev lastSegmentChars=${snapshot.lastOrNull()?.transcript?.length ?: 0} ${transcriptEngineDiagnosticContext()}"
        )
    }

    private fun timestampForNewTranscriptSegment(): Int {
        return durationSeconds()
    }

    /**
     * Texts relate when, after whitespace and replay-ignored characters are removed, one is a
     * prefix of the other. An empty compact form never relates.
     */
    private fun transcriptRelatesToPublishedLive(candidate: String, publishedLive: String): Boolean {
        val candidateCompact = compactTranscriptForReplay(candidate)
        val publishedCompact = compactTranscriptForReplay(publishedLive)
        if (candidateCompact.isEmpty() || publishedCompact.isEmpty()) return false
        return candidateCompact == publishedCompact ||
            candidateCompact.startsWith(publishedCompact) ||
            publishedCompact.startsWith(candidateCompact)
    }

    private fun compactTranscriptForReplay(text: String): String {
        return text.filterNot { it.isWhitespace() || it in VoiceTranscriptPunctuation.replayIgnoredChars }
    }

    /**
     * Joins text frozen before a websocket reset with text the ASR sends after it. For example,
     * frozen "你好。" plus "世界" gives "你好。世界", and frozen "hello" plus "world" gives "hello world".
     * The frozen text is cleared only once the ASR output starts with it again.
     */
    private fun mergeIncomingAfterWsReset(fromAsr: String): String {
        val frozen = frozenBeforeWsReset
        if (frozen.isEmpty()) return fromAsr
        val f = frozen.trim()
        val a = fromAsr.trim()
        // An empty ASR result returns the frozen text untrimmed, and that text stays frozen.
        if (a.isEmpty()) {
            return frozen
        }
        if (a.startsWith(f)) {
            frozenBeforeWsReset = ""
            return a
        }
        // The ASR output is a prefix or suffix of the frozen text, so it adds nothing. The frozen
        // text stays in place for later merges.
        if (f.startsWith(a) || f.endsWith(a)) {
            return f
        }
        // No space is added after full-width sentence punctuation.
        val sep = if (f.endsWith("。") || f.endsWith("？") || f.endsWith("！") || f.endsWith("；")) "" else " "
        return "$f$sep$a"
    }

    private fun logTranscriptUiIfChanged(kind: String, text: String, merged: Boolean) {
        transcriptUiLogTracker.logIfChanged(kind, text, merged, transcriptLogContext())
    }

    private fun transcriptLogContext(): String {
        val snapshot = _state.value
        // Only the last 8 characters of the record id are logged, with "-" when the id is null or
        // blank.
        val recordId = snapshot.activeRecordId?.takeLast(8).orEmpty().ifBlank { "-" }
        return buildString {
            append("recordId=").append(recordId)
            append(" elapsedMs=").append(snapshot.elapsedMs)
            append(" paused=").append(snapshot.paused)
            append(" mode=").append("pcm")
            append(" segments=").append(snapshot.transcriptSegments.size)
            append(" liveChars=").append(snapshot.liveTranscriptLine.length)
        }
    }

    /** 增量 committed 文本排查：引擎与 UI 是否一致、定时掐段是否介入。 */
    private fun transcriptEngineDiagnosticContext(): String = buildString {
        append("engineSegments=").append(transcriptEngine.segments.size)
        append(" engineBufferChars=").append(transcriptEngine.getCurrentTranscript().length)
        append(" engineLiveDeltaChars=").append(transcriptEngine.currentSegmentTranscript().length)
        append(" engineSegStartSec=").append(transcriptEngine.getCurrentSegmentStartSeconds())
        append(" forceNextSeg=").append(forceNextRealtimeSegmentStartFromTimer)
        append(" structureRev=").append(_state.value.transcriptStructureRevision)
        append(" uiSegments=").append(_state.value.transcriptSegments.size)
        append(" uiLiveChars=").append(_state.value.liveTranscriptLine.length)
        append(" publishedTs=").append(publishedTranscriptSegmentTimestamps.size)
    }

    private fun isTranscriptBoundary(text: String): Boolean {
        val last = text.lastOrNull() ?: return false
        return last in VoiceTranscriptPunctuation.realtimeBoundaryChars
    }

    private fun clearTranscriptUiLogState() {
        transcriptUiLogTracker.clear()
    }

    private fun startVolcUploadWorker(reason: String) {
        if (volcUploadWorkerJob?.isActive == true) {
            return
        }
        // With no active recording scope, no worker is launched and the job reference is cleared.
        if (activeRecordingScopeOrNull("volc_upload_worker_$reason") == null) {
            volcUploadWorkerJob = null
            return
        }
        volcUploadWorkerJob = launchInRecordingScope("volc_upload_worker_$reason", Dispatchers.IO) {
            volcUploadWorker(reason)
        }
    }

    internal fun requestVolcUpload(reason: String) {
        if (_state.value.usingOfflineRecognizer || isGuestLocalOnlyRecording()) {
            return
        }
        if (volcUploadWorkerJob?.isActive == true) {
            val emitted = volcUploadRequests.tryEmit(Unit)
            // PCM chunk requests arrive constantly, so a dropped one is expected and not logged.
            // Drops for any other reason are logged with a snapshot.
            if (!emitted && reason != "pcm_chunk") {
                RecordingDiagnosticLogger.w(
                    "VoiceViewModel",
                    "event=volc_upload_request_dropped reason=$reason snapshot=${recordingDiagnosticSnapshot()}"
                )
            }
            return
        }
        // Reaching here means no worker is active. The stale job reference is dropped so
        // startVolcUploadWorker will launch a fresh one.
        if (volcUploadWorkerJob?.isActive != true) {
            volcUploadWorkerJob = null
        }
        if (reason != "pcm_chunk") {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_upload_request_no_worker reason=$reason snapshot=${recordingDiagnosticSnapshot()}"
            )
        }
    }

    internal suspend fun pumpPcmToVolcSerial(maxPackets: Int = Int.MAX_VALUE) {
        // The mutex keeps the worker and a flush from pumping at the same time, so packets are not
        // sent interleaved or twice.
        volcUploadPumpMutex.withLock {
            pumpPcmToVolc(maxPackets)
        }
    }

    private suspend fun flushVolcUploadQueue(reason: String) {
        if (_state.value.usingOfflineRecognizer || isGuestLocalOnlyRecording()) {
            return
        }
        // Once realtime is marked unrecoverable, queued PCM is kept locally instead of being
        // pushed to a connection that cannot recover.
        if (volcRealtimeUnrecoverable) {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=volc_upload_flush_stage_local reason=realtime_unrecoverable requestReason=$reason snapshot=${recordingDiagnosticSnapshot()}"
            )
            stageQueuedPcmLocally("realtime_unrecoverable_flush", Int.MAX_VALUE)
            return
        }
        pumpPcmToVolcSerial()
    }

}
