/*
 * Effects returned by AsrPreviewWindowReducer for the caller to perform: send start or stop, or
 * show a message.
 */
package com.bean.client.voice.domain

sealed interface AsrPreviewWindowEffect {
    data class SendStart(val reason: String, val elapsedMs: Long) : AsrPreviewWindowEffect
    data class SendStop(val reason: String, val elapsedMs: Long) : AsrPreviewWindowEffect
    data object ShowUnavailable : AsrPreviewWindowEffect
    data object ShowStartFailed : AsrPreviewWindowEffect
    data object ShowExpired : AsrPreviewWindowEffect
}
