/*
 * Carries H5 page template data (a selected page, recommended ids and templates, and groups), with
 * every field nullable.
 */
package com.bean.client.data.remote.dto

data class H5PageTemplatesEntityDto(
    val code: String?,
    val selectedPageId: Long?,
    val recommendedPageIds: List<Long>?,
    val recommendedTemplates: List<H5PageTemplateItemDto>?,
    val groups: List<H5PageTemplateGroupDto>?
)
