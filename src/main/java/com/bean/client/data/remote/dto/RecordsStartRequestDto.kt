/*
 * Describes a request to start a record and converts it into the map sent on the wire.
 * sessionTypeId and sourceType, which defaults to RECORD, are always included. Every other field
 * is added only when present, so an absent value leaves out its key rather than sending null.
 */
package com.bean.client.data.remote.dto

/** 请求体：存 Map 再 clean，契约字段「有则带、无则省略」。 */
data class RecordsStartRequestDto(
    val sessionTypeId: Int,
    val sourceType: String = "RECORD",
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
    /**
     * buildMap keeps insertion order, so the keys appear in the order written here, and the result
     * is read-only.
     */
    fun toWireBody(): Map<String, Any> = buildMap {
        this["sessionTypeId"] = sessionTypeId
        this["sourceType"] = sourceType
        cleanOrNull(recordBizType)?.let { this["recordBizType"] = it }
        // A customerId of zero or less is dropped just like null, so 0 or -1 sends no key while 42
        // sends 42.
        customerId?.takeIf { it > 0 }?.let { this["customerId"] = it }
        cleanOrNull(templateSource)?.let { this["templateSource"] = it }
        // Unlike customerId, these ids are sent whenever they are non-null, even if they are zero
        // or negative.
        templateId?.let { this["templateId"] = it }
        selectedPageId?.let { this["selectedPageId"] = it }
        styleTemplateId?.let { this["styleTemplateId"] = it }
        cleanOrNull(templateCode)?.let { this["templateCode"] = it }
        cleanOrNull(templateName)?.let { this["templateName"] = it }
        cleanOrNull(cardType)?.let { this["cardType"] = it }
        cleanOrNull(sceneId)?.let { this["sceneId"] = it }
        cleanOrNull(sceneName)?.let { this["sceneName"] = it }
        cleanOrNull(sourceDeliverableId)?.let { this["sourceDeliverableId"] = it }
    }
}
