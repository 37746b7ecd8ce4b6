package com.bean.client.voice.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.yield

/**
 * Drains queued PCM audio to the Volc realtime stream, stages that audio
 * locally when the stream is unavailable, and handles Volc backpressure and
 * unrecoverable errors.
 */
class VoiceViewModel(
    application: Application,
    private val asrStreamController: RealtimeAsrStream,
    private val volcPcmUploadBuffer: PcmPacketBuffer,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(VoiceUiState())

    private var networkWasOffline = false

    private var volcRealtimeUnrecoverable = false

    @Volatile
    private var volcUploadHoldUntilElapsedMs: Long = 0L

    private suspend fun pumpPcmToVolc(maxPackets: Int = Int.MAX_VALUE) {
        if (volcRealtimeUnrecoverable) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=pump_pcm_stage_local reason=realtime_unrecoverable snapshot=${recordingDiagnosticSnapshot()}",
            )
            stageQueuedPcmLocally(reason = "realtime_unrecoverable", maxPackets = maxPackets)
            return
        }
        if (networkWasOffline) {
            stageQueuedPcmLocally(reason = "network_offline", maxPackets = maxPackets)
            return
        }
        if (!asrStreamController.hasStream()) {
            val snapshot = _state.value
            // Without a stream, audio is staged only during active streamed recording. Otherwise
            // the queue is left untouched and no reconnect is scheduled.
            val shouldStageLocally =
                snapshot.recording &&
                    !snapshot.paused &&
                    !snapshot.preparing &&
                    !snapshot.usingOfflineRecognizer &&
                    !isGuestLocalOnlyRecording(snapshot)
            if (shouldStageLocally) {
                stageQueuedPcmLocally(reason = "no_stream", maxPackets = maxPackets)
                scheduleVolcReconnect()
            }
            return
        }
        var sentPackets = 0
        delayVolcUploadForBackpressureIfNeeded()
        while (true) {
            // An empty buffer ends the pass without requesting another upload.
            val packet = volcPcmUploadBuffer.nextPacketOrNull() ?: return
            if (!asrStreamController.sendAudio(packet)) {
                // The unsent packet goes back at the head so the audio keeps its order. If it
                // cannot be requeued, finishing cannot replay the full audio.
                if (!volcPcmUploadBuffer.prepend(packet)) {
                    asrStreamController.markReplayUnavailableForFinish("pcm_requeue_failed")
                }
                RecordingDiagnosticLogger.w(
                    tag = TAG,
                    message = "event=pump_pcm_send_failed packetBytes=${packet.size} snapshot=${recordingDiagnosticSnapshot()}",
                )
                scheduleVolcReconnect()
                return
            }
            sentPackets += 1
            // Once maxPackets have been sent, pause 120 ms and schedule another pass instead of
            // draining everything here.
            if (sentPackets >= maxPackets) {
                delay(120)
                break
            }
            yield()
            // The hold is checked again before every packet, so backpressure that arrives
            // mid-drain takes effect at once.
            delayVolcUploadForBackpressureIfNeeded()
        }
        requestVolcUpload("pump_backlog")
    }

    internal suspend fun stageQueuedPcmLocally(
        reason: String,
        maxPackets: Int,
    ) {
        var stagedPackets = 0
        while (true) {
            val packet = volcPcmUploadBuffer.nextPacketOrNull() ?: return
            if (!asrStreamController.stageAudioLocally(packet)) {
                if (!volcPcmUploadBuffer.prepend(packet)) {
                    asrStreamController.markReplayUnavailableForFinish("pcm_local_stage_requeue_failed")
                }
                RecordingDiagnosticLogger.e(
                    tag = TAG,
                    message = "event=local_stage_failed reason=$reason packetBytes=${packet.size} snapshot=${recordingDiagnosticSnapshot()}",
                )
                return
            }
            stagedPackets += 1
            if (stagedPackets >= maxPackets) {
                delay(120)
                break
            }
            yield()
        }
        requestVolcUpload("local_stage_backlog")
    }

    private fun applyVolcBackpressureIfNeeded(error: String) {
        val retryAfterMs = backpressureRetryAfterMs(error) ?: return
        val holdUntil = SystemClock.elapsedRealtime() + retryAfterMs
        // maxOf keeps a later, shorter hint from cutting short a hold that is already longer.
        volcUploadHoldUntilElapsedMs = maxOf(volcUploadHoldUntilElapsedMs, holdUntil)
        RecordingDiagnosticLogger.w(
            tag = TAG,
            message = "event=volc_upload_backpressure retryAfterMs=$retryAfterMs holdUntil=$volcUploadHoldUntilElapsedMs snapshot=${recordingDiagnosticSnapshot()}",
        )
        requestVolcUpload(reason = "backpressure")
    }

    private fun backpressureRetryAfterMs(error: String): Long? {
        if (error.startsWith("backpressure:")) {
            // A "backpressure:<ms>" hint is clamped to 250..10000 ms, and an unparsable value
            // falls back to 250. For example, "backpressure:50" gives 250, "backpressure:30000"
            // gives 10000, and "backpressure:abc" gives 250.
            return error.substringAfter("backpressure:").toLongOrNull()?.coerceIn(250L, 10_000L)
                ?: 250L
        }
        val lower = error.lowercase()
        if (
            lower.contains("\"code\":\"too_many_requests\"") &&
            (
                lower.contains("backpressure") ||
                    lower.contains("pending payload bytes exceeded") ||
                    lower.contains("pending ledger frames exceeded")
                )
        ) {
            // A fixed 1 s hold applies to too_many_requests errors that mention a pending limit.
            return 1_000L
        }
        return null
    }

    private fun handleVolcRealtimeUnrecoverableIfNeeded(error: String) {
        // This runs once. While the flag is set, later errors neither overwrite the message nor
        // log again.
        if (!isVolcRealtimeUnrecoverableError(error) || volcRealtimeUnrecoverable) {
            return
        }
        volcRealtimeUnrecoverable = true
        // While the flag is set, the pump stages audio locally and never reaches the backpressure
        // wait, so the hold is cleared.
        volcUploadHoldUntilElapsedMs = 0L
        _state.update {
            it.copy(errorMessage = getApplication<Application>().getString(R.string.voice_volc_realtime_unrecoverable))
        }
        RecordingDiagnosticLogger.e(
            tag = TAG,
            message = "event=volc_realtime_unrecoverable message=$error snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    private fun isVolcRealtimeUnrecoverableError(error: String): Boolean {
        val lower = error.lowercase()
        return lower.contains("replay unavailable") ||
            lower.contains("realtime gateway resume replay unavailable") ||
            (lower.contains("too_many_requests") && lower.contains("pending ledger frames exceeded"))
    }

    private suspend fun delayVolcUploadForBackpressureIfNeeded() {
        val waitMs = (volcUploadHoldUntilElapsedMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        if (waitMs <= 0L) {
            return
        }
        RecordingDiagnosticLogger.i(
            tag = TAG,
            message = "event=volc_upload_backpressure_wait waitMs=$waitMs snapshot=${recordingDiagnosticSnapshot()}",
        )
        delay(waitMs)
    }
}

private const val TAG = "VoiceViewModel"
