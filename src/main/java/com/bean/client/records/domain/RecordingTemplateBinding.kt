/*
 * Holds a recording's template binding: a required source plus optional template, card type, scene
 * and deliverable fields. normalized() cleans the strings, so callers get either a usable binding
 * or null.
 */
package com.bean.client.records.domain

data class RecordingTemplateBinding(
    val source: String,
    val templateId: Long? = null,
    val templateCode: String? = null,
    val templateName: String? = null,
    val cardType: String? = null,
    val sceneId: String? = null,
    val sceneName: String? = null,
    val deliverableId: String? = null,
) {
    fun normalized(): RecordingTemplateBinding? {
        // If source is empty or only whitespace after trimming, the whole binding is rejected
        // before any other field is checked.
        val cleanSource = source.cleanOrNull() ?: return null
        val cleanTemplateCode = templateCode.cleanOrNull()
        val cleanTemplateName = templateName.cleanOrNull()
        val cleanCardType = cardType.cleanOrNull()
        val cleanSceneId = sceneId.cleanOrNull()
        val cleanSceneName = sceneName.cleanOrNull()
        val cleanDeliverableId = deliverableId.cleanOrNull()
        // At least one field besides source must survive cleaning. For example, source "EXPLORE"
        // with templateCode "  " and everything else null returns null.
        if (
            templateId == null &&
            cleanTemplateCode == null &&
            cleanTemplateName == null &&
            cleanCardType == null &&
            cleanSceneId == null &&
            cleanSceneName == null &&
            cleanDeliverableId == null
        ) {
            return null
        }
        // templateId is carried over unchanged, since only the string fields are trimmed and
        // blanked to null.
        return copy(
            source = cleanSource,
            templateCode = cleanTemplateCode,
            templateName = cleanTemplateName,
            cardType = cleanCardType,
            sceneId = cleanSceneId,
            sceneName = cleanSceneName,
            deliverableId = cleanDeliverableId,
        )
    }

    companion object {
        const val SOURCE_EXPLORE = "EXPLORE"
    }
}
