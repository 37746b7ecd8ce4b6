/*
 * Derives a string key for a home card from its normalized type plus an id taken from its payload.
 * Usually this is the first item's id, with fallbacks between id fields. When no id is available,
 * or the payload kind is unlisted, the card's list index is used instead.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeCard
import com.bean.client.home.domain.HomeCardPayload

object HomeCardIdentity {
    fun key(card: HomeCard, index: Int): String {
        // Trimmed and uppercased; a blank type becomes CARD.
        val typeKey = card.type.trim().uppercase().ifBlank { "CARD" }
        val base = when (val payload = card.payload) {
            is HomeCardPayload.RecentDeliverables ->
                "$typeKey:${payload.section.items.firstOrNull()?.let { it.deliverableId.ifBlank { it.recordId } } ?: ""}"
            is HomeCardPayload.RecentConversations ->
                "$typeKey:${payload.section.items.firstOrNull()?.let { it.recordId.ifBlank { it.audioUrl.orEmpty() } } ?: ""}"
            is HomeCardPayload.GenerationRecommendation ->
                "$typeKey:${payload.recommendation.recommendationId?.takeIf { it.isNotBlank() } ?: payload.recommendation.recordId}"
            is HomeCardPayload.RecommendedRecordingScenes ->
                "$typeKey:${payload.scenes.items.firstOrNull()?.let { it.id?.toString() ?: listOfNotNull(it.sceneGroupId, it.sceneItemId).joinToString("-") } ?: ""}"
            else -> "$typeKey:$index"
        }
        // An empty id leaves base ending in a colon, so the index is appended; for example, type
        // "news" with no first item at index 2 gives "NEWS:2".
        return if (base.endsWith(":")) "$base$index" else base
    }
}
