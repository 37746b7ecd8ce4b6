/*
 * A named group of H5 page template items; any field may be null.
 */
package com.bean.client.data.remote.dto

data class H5PageTemplateGroupDto(
    val groupId: Long?,
    val groupName: String?,
    val templates: List<H5PageTemplateItemDto>?,
)
