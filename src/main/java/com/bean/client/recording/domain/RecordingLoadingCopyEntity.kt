/*
 * Holds loading copies, and loadingFor returns the first whose type matches case-insensitively, or
 * null if none does.
 */
package com.bean.client.recording.domain

data class RecordingLoadingCopyEntity(
    val loadings: List<RecordingLoadingCopy>,
) {
    fun loadingFor(type: String): RecordingLoadingCopy? {
        return loadings.firstOrNull { it.type.equals(type, ignoreCase = true) }
    }
}
