/*
 * Gathers selected and recommended template ids, the recommended templates and grouped templates.
 */
package com.bean.client.recording.domain

data class H5PageTemplates(
    val code: String?,
    val selectedPageId: Long?,
    val recommendedPageIds: List<Long>,
    val recommendedTemplates: List<H5PageTemplate>,
    val groups: List<H5PageTemplateGroup>
)
