/*
 * One transcript log entry. chars counts the full text, while text may be shortened.
 */
package com.bean.client.voice.domain

data class VoiceTranscriptUiLogEvent(
    val kind: String,
    val chars: Int,
    val text: String,
    val merged: Boolean,
)
