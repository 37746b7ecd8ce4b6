/*
 * One page template entry with display fields and selection flags; isNew defaults to null.
 */
package com.bean.client.data.remote.dto

data class H5PageTemplateItemDto(
    val id: Long?,
    val title: String?,
    val description: String?,
    val icon: String?,
    val previewUrl: String?,
    val selected: Boolean?,
    val recommended: Boolean?,
    val isNew: Boolean? = null,
)
