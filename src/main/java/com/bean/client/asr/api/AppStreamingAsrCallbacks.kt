package com.bean.client.asr.api

/**
 * Callbacks consumed by the streaming ASR layer.
 */
interface AppStreamingAsrCallbacks {
    /**
     * All callbacks default to no-ops; override only the needed ones.
     */
    fun onReady() = Unit

    fun onTranscript(
        text: String,
        isFinal: Boolean,
    ) = Unit

    fun onCompleted(text: String) = Unit

    fun onError(message: String) = Unit
}
