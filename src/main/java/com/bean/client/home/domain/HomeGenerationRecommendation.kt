/*
 * Immutable recommendation card data, with a derived check for whether it can be rendered.
 */
package com.bean.client.home.domain

data class HomeGenerationRecommendation(
    val title: String,
    val imageUrl: String?,
    val cardType: String,
    val sourceTitle: String,
    val buttonTitle: String,
    val action: String?,
    val recordId: String,
    val recommendationId: String?,
    val status: String
) {
    /**
     * True if either title has non-whitespace text; the image and action are ignored.
     */
    val isRenderable: Boolean
        get() = title.isNotBlank() || sourceTitle.isNotBlank()
}
