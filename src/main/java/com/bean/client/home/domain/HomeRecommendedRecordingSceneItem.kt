/*
 * Describes one recommended recording scene item; id, description, group, item and preview may be
 * null.
 */
package com.bean.client.home.domain

data class HomeRecommendedRecordingSceneItem(
    val id: Int?,
    val title: String,
    val description: String?,
    val sceneGroupId: Int?,
    val sceneItemId: Int?,
    val previewUrl: String?,
    val iconUrl: String? = null,
    val tags: List<String> = emptyList()
)
