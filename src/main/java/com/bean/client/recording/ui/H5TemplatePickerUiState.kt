/*
 * Immutable state for a template picker: visibility, loading flags, page selections, active group
 * and loaded templates.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.H5PageTemplate
import com.bean.client.recording.domain.H5PageTemplateGroup

data class H5TemplatePickerUiState(
    val visible: Boolean = false,
    val code: String? = null,
    val loading: Boolean = false,
    val regenerating: Boolean = false,
    val selectedPageId: Long? = null,
    val candidatePageId: Long? = null,
    val activeGroupKey: String = "__recommended__",
    val recommendedTemplates: List<H5PageTemplate> = emptyList(),
    val groups: List<H5PageTemplateGroup> = emptyList(),
    val errorMessage: String? = null,
) {
    fun hasLoadedDataFor(targetCode: String): Boolean {
        // Data counts as loaded only for a matching code with at least one recommended or grouped
        // template; all-empty groups do not count.
        if (code != targetCode) return false
        return recommendedTemplates.isNotEmpty() || groups.any { it.templates.isNotEmpty() }
    }
}
