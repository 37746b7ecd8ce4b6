package com.bean.client.asr.api

import android.app.Application

import java.io.IOException

/**
 * Backend-neutral offline speech recognizer.
 */
interface OfflineAsrEngine {
    /**
     * Loads model and decoder resources for the requested PCM16 sample rate.
     */
    suspend fun prepare(
        app: Application,
        sampleRate: Int,
    ): OfflineAsrPrepareResult

    /**
     * Declared to throw IOException, so Java callers must catch or declare it.
     */
    @Throws(IOException::class)
    fun acceptPcmChunk(
        chunk: ByteArray,
        onFinalText: (String) -> Unit,
        onPartialText: (String) -> Unit,
    )

    /**
     * Final text arrives through onFinalText; the returned bytes may be null.
     */
    fun finish(onFinalText: (String) -> Unit): ByteArray

    /** Clears accumulated PCM state. */
    fun resetPcm()

    fun close()
}
