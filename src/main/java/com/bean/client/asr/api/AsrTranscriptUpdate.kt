package com.bean.client.asr.api

/**
 * ASR transcript text with its begin and end timestamps.
 */
data class AsrTranscriptUpdate(
    val text: String,
    val beginMs: Long,
    val endMs: Long,
)
