/*
 * A named list of templates; groupId may be null.
 */
package com.bean.client.recording.domain

data class H5PageTemplateGroup(
    val groupId: Long?,
    val groupName: String,
    val templates: List<H5PageTemplate>
)
