/*
 * A single hero slide; with all defaults, an item is not renderable.
 */
package com.bean.client.home.domain

data class HomeHeroItem(
    val type: String? = null,
    val title: String = "",
    val subtitle: String = "",
    val image: HomeCardImage? = null,
    val localImageResId: Int? = null,
    val accessibilityTitle: String? = null,
    val accessibilitySubtitle: String? = null
) {
    /**
     * Needs non-blank text, a renderable image or a local resource id; accessibility text doesn't
     * count.
     */
    val isRenderable: Boolean
        get() = title.isNotBlank() ||
            subtitle.isNotBlank() ||
            image?.isRenderable == true ||
            localImageResId != null
}
