/*
 * Holds the fields sent to finish a realtime record and flattens them into a request body map. The
 * eleven required fields are always written. The two optional ones are added only when they carry
 * a usable value.
 */
package com.bean.client.data.remote.dto

data class RealtimeFinishRequestDto(
    val recordId: String,
    val sessionId: String,
    val resumeToken: String,
    val lastFrameSequence: Long,
    val lastFrameElapsedMs: Long,
    val clientElapsedMs: Long,
    val offlineFinished: Boolean,
    val localFinishedAtMs: Long,
    val replayUnavailable: Boolean,
    val finishSource: String,
    val autoFinishReason: String,
    val recordBizType: String? = null,
    val customerId: Long? = null
) {
    /**
     * buildMap keeps insertion order, so the body lists keys in declaration order.
     */
    fun toWireBody(): Map<String, Any> = buildMap {
        put("recordId", recordId)
        put("sessionId", sessionId)
        put("resumeToken", resumeToken)
        put("lastFrameSequence", lastFrameSequence)
        put("lastFrameElapsedMs", lastFrameElapsedMs)
        put("clientElapsedMs", clientElapsedMs)
        put("offlineFinished", offlineFinished)
        put("localFinishedAtMs", localFinishedAtMs)
        put("replayUnavailable", replayUnavailable)
        put("finishSource", finishSource)
        put("autoFinishReason", autoFinishReason)
        // A blank value is omitted, and a kept value is sent trimmed, e.g. " sales " becomes
        // "sales".
        recordBizType?.trim()?.takeIf(String::isNotEmpty)?.let { put("recordBizType", it) }
        // Only a positive id is sent, so null, 0 or a negative id leaves the key out.
        customerId?.takeIf { it > 0L }?.let { put("customerId", it) }
    }
}
