/*
 * Models one loading copy, and visibleSections picks a window of its sections using startIndex and
 * indexLength.
 */
package com.bean.client.recording.domain

data class RecordingLoadingCopy(
    val type: String?,
    val complete: Boolean?,
    val startIndex: Int?,
    val indexLength: Int?,
    val leftTime: Long?,
    val sections: List<RecordingLoadingSection>,
) {
    fun visibleSections(): List<RecordingLoadingSection> {
        if (sections.isEmpty()) return emptyList()
        // Clamping keeps the start valid: with 5 sections, startIndex 7 becomes 4. A null or
        // non-positive indexLength then takes all remaining sections.
        val safeStart = (startIndex ?: 0).coerceIn(0, sections.lastIndex)
        val requestedLength = indexLength?.takeIf { it > 0 } ?: (sections.size - safeStart)
        return sections.drop(safeStart).take(requestedLength.coerceAtLeast(0))
    }
}
