/*
 * Collects raw PCM audio without recognising any speech: prepare always returns a result built
 * from false and null, and each accepted chunk is appended to one shared in-memory buffer. finish
 * hands back everything collected and empties the buffer, while resetPcm and close discard it
 * after logging its size.
 */
package com.bean.client.asr.domain

import android.app.Application
import com.bean.client.asr.api.OfflineAsrEngine
import com.bean.client.asr.api.OfflineAsrPrepareResult
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.io.ByteArrayOutputStream
import javax.inject.Inject

class OfflineAsrController @Inject constructor() : OfflineAsrEngine {
    private companion object {
        const val TAG = "OfflineAsrDiag"
    }

    /**
     * Grows with every accepted chunk and is emptied only by finish, resetPcm or close.
     */
    private val pcmBuffer = ByteArrayOutputStream()

    override suspend fun prepare(app: Application, sampleRate: Int): OfflineAsrPrepareResult {
        RecordingDiagnosticLogger.i(TAG, "event=prepare_skip reason=offline_asr_disabled sampleRate=$sampleRate")
        return OfflineAsrPrepareResult(false, null)
    }

    override fun resetPcm() {
        RecordingDiagnosticLogger.i(TAG, "event=pcm_reset bufferedBytes=${pcmBuffer.size()}")
        pcmBuffer.reset()
    }

    override fun acceptPcmChunk(
        chunk: ByteArray,
        onFinalText: (String) -> Unit,
        onPartialText: (String) -> Unit
    ) {
        pcmBuffer.write(chunk)
    }

    override fun finish(onFinalText: (String) -> Unit): ByteArray {
        RecordingDiagnosticLogger.i(TAG, "event=finish_start bufferedBytes=${pcmBuffer.size()} offlineAsrEnabled=false")
        // toByteArray copies the bytes, so the returned array survives the reset below; for
        // example, three 320-byte chunks give 960 bytes.
        val bytes = pcmBuffer.toByteArray()
        RecordingDiagnosticLogger.i(TAG, "event=finish_complete pcmBytes=${bytes.size}")
        pcmBuffer.reset()
        return bytes
    }

    override fun close() {
        RecordingDiagnosticLogger.i(TAG, "event=close bufferedBytes=${pcmBuffer.size()} offlineAsrEnabled=false")
        pcmBuffer.reset()
    }
}
