/*
 * Converts a recording-complete request into a string-keyed map that serves as the request body.
 */
package com.bean.client.data.remote.dto

/**
 * 录音完成通知请求
 */
data class RecordsCompleteRequestDto(
    val recordId: String,
    val audioDir: String,
    val durationSeconds: Long? = null
) {
    fun toWireBody(): Map<String, Any> {
        return buildMap {
            put("recordId", recordId)
            put("audioDir", audioDir)
            // A null, zero or negative duration leaves the key out, so a duration of 0 sends no
            // durationSeconds at all.
            durationSeconds?.takeIf { it > 0 }?.let { put("durationSeconds", it) }
        }
    }
}
