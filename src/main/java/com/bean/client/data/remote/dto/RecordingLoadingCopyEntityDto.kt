/*
 * Wraps the loading list; lookup returns the first entry whose type matches case-insensitively, or
 * null.
 */
package com.bean.client.data.remote.dto

data class RecordingLoadingCopyEntityDto(
    val loadings: List<RecordingLoadingCopyDto>?
) {
    fun loadingFor(type: String): RecordingLoadingCopyDto? {
        return loadings.orEmpty().firstOrNull { it.type.equals(type, ignoreCase = true) }
    }
}
