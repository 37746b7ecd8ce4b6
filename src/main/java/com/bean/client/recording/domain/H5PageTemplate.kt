/*
 * Describes one H5 page template; isNew defaults to false and previewUrl to null.
 */
package com.bean.client.recording.domain

data class H5PageTemplate(
    val id: Long,
    val title: String,
    val description: String,
    val icon: String?,
    val selected: Boolean,
    val recommended: Boolean,
    val isNew: Boolean = false,
    val previewUrl: String? = null
)
