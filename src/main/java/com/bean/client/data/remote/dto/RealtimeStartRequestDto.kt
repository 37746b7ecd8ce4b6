/*
 * Holds the parameters for starting a realtime audio session and turns them into a map for the
 * request body. The device, trace and audio settings are always put in the map. Each optional
 * field is added only when it has a usable value, so missing values leave their keys out instead
 * of sending nulls.
 */
package com.bean.client.data.remote.dto

/**
 * audioFormat defaults to audioCodec when the object is built, so the two differ only when a
 * caller passes a format explicitly.
 */
data class RealtimeStartRequestDto(
    val sessionTypeId: Int,
    val deviceId: String,
    val traceId: String,
    val appVersion: String,
    val audioCodec: String?,
    val audioFormat: String? = audioCodec,
    val sampleRate: Int,
    val channels: Int,
    val bitsPerSample: Int,
    val frameDurationMs: Int,
    val recordBizType: String? = null,
    val customerId: Long? = null,
    val templateSource: String? = null,
    val templateId: Long? = null,
    val selectedPageId: Long? = null,
    val styleTemplateId: Long? = null,
    val templateCode: String? = null,
    val templateName: String? = null,
    val cardType: String? = null,
    val sceneId: String? = null,
    val sceneName: String? = null,
    val sourceDeliverableId: String? = null
) {
    fun toWireBody(): Map<String, Any> = buildMap {
        put("sessionTypeId", sessionTypeId)
        put("deviceId", deviceId)
        put("traceId", traceId)
        put("appVersion", appVersion)
        put("sampleRate", sampleRate)
        put("channels", channels)
        put("bitsPerSample", bitsPerSample)
        put("frameDurationMs", frameDurationMs)
        // Audio format is only sent with a codec and falls back to the codec when blank.
        audioCodec?.trim()?.takeIf { it.isNotEmpty() }?.let {
            put("audioCodec", it)
            put("audioFormat", audioFormat?.trim()?.takeIf { value -> value.isNotEmpty() } ?: it)
        }
        recordBizType.cleanOrNull()?.let { put("recordBizType", it) }
        // A customer id of zero or below is left out, just as null is.
        customerId?.takeIf { it > 0L }?.let { put("customerId", it) }
        templateSource.cleanOrNull()?.let { put("templateSource", it) }
        // Unlike customerId, these ids are sent whenever they are non-null, even when they are
        // zero or negative.
        templateId?.let { put("templateId", it) }
        selectedPageId?.let { put("selectedPageId", it) }
        styleTemplateId?.let { put("styleTemplateId", it) }
        templateCode.cleanOrNull()?.let { put("templateCode", it) }
        templateName.cleanOrNull()?.let { put("templateName", it) }
        cardType.cleanOrNull()?.let { put("cardType", it) }
        sceneId.cleanOrNull()?.let { put("sceneId", it) }
        sceneName.cleanOrNull()?.let { put("sceneName", it) }
        sourceDeliverableId.cleanOrNull()?.let { put("sourceDeliverableId", it) }
    }
}
