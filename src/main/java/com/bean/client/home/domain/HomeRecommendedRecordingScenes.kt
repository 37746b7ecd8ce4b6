/*
 * Holds a titled list of recommended recording scene items with an optional action.
 */
package com.bean.client.home.domain

data class HomeRecommendedRecordingScenes(
    val title: String,
    val action: String?,
    val items: List<HomeRecommendedRecordingSceneItem>
) {
    /**
     * True with a non-blank title even when items is empty, or with items under a blank title.
     */
    val isRenderable: Boolean
        get() = title.isNotBlank() || items.isNotEmpty()
}
