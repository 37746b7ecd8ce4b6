/*
 * Describes a preview image by an optional URL and an optional local resource id, both null by
 * default.
 */
package com.bean.client.voice.ui

internal data class TemplatePreviewImage(
    val url: String? = null,
    val localImageResId: Int? = null,
)
