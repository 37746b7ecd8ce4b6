package com.bean.client.asr.api

/**
 * Callbacks emitted by the ASR stream client to higher layers.
 */
data class AsrStreamCallbacks(
    val onResult: (String) -> Unit,
    val onError: (String) -> Unit,
    val onAbnormalTransportEnd: () -> Unit,
    val onResumeRequired: (streamToken: String, packetSeqs: List<Long>) -> Unit = { _, _ -> },
    val onPartial: ((AsrTranscriptUpdate) -> Unit)? = null,
    val onFinal: ((AsrTranscriptUpdate) -> Unit)? = null,
    val onGhostPartial: ((String) -> Unit)? = null,
    val onAudioAck: ((uploadedDurationMs: Long) -> Unit)? = null,
)
