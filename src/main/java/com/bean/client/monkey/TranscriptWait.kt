package com.bean.client.monkey

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Waits up to 25 s for a transcript, fails with the last stream error if none arrives, and
 * otherwise reports the partial and final counts.
 */
internal suspend fun transcriptWait(state: RealtimeRecordingE2eProbe.RealtimeE2eState): String {
    // The timeout is caught so that check can raise an IllegalStateException with a diagnostic
    // message instead.
    val arrived = try {
        withTimeout(25_000L) {
            state.transcript.await()
        }
        true
    } catch (_: TimeoutCancellationException) {
        false
    }
    check(arrived) { "未收到 TranscriptPartial/Final；请测试期间持续说话 5 秒以上，并确认后端实时 ASR 可用。lastError=${state.lastStreamError.get().orEmpty().ifBlank { "-" }}" }
    // Only the first 40 characters of the last transcript are shown.
    return "partial=${state.partialCount.get()} final=${state.finalCount.get()} last=${state.lastTranscript.get().orEmpty().take(40)}。"
}
