/*
 * Pairs note text with highlight strings and an optional highlight color.
 */
package com.bean.client.home.domain

data class HomeStableInsightNote(
    val text: String,
    val highlightTexts: List<String>,
    val highlightColor: String?
) {
    /**
     * Whitespace-only text counts as blank, so highlights alone never make a note renderable.
     */
    val isRenderable: Boolean
        get() = text.isNotBlank()
}
