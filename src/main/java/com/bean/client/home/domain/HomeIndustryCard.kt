/*
 * Holds one home-page industry card's image, hotspot, text, tags, action and gradient, and derives
 * whether it carries any text or tag content.
 */
package com.bean.client.home.domain

data class HomeIndustryCard(
    val variant: String?,
    val image: HomeCardImage?,
    val accessibilityLabel: String?,
    val hotspot: HomeCardHotspot?,
    val title: String,
    val description: String,
    val tags: List<String>,
    val action: String?,
    val gradientColors: List<String>,
    val gradientAngle: Int
) {
    /**
     * 返回是否具备可承载的结构化卡片内容。
     */
    val hasStructuredContent: Boolean
        get() {
            // Whitespace-only title and description count as empty, while a single tag is enough.
            return title.isNotBlank() || description.isNotBlank() || tags.isNotEmpty()
        }
}
