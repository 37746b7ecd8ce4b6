/*
 * Image URL plus aspect ratio, renderable only when the URL has non-blank text.
 */
package com.bean.client.home.domain

data class HomeCardImage(
    val url: String?,
    val aspectRatio: Double?
) {
    val isRenderable: Boolean get() = !url.isNullOrBlank()
}
