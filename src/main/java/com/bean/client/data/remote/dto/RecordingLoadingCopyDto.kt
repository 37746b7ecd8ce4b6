/*
 * Holds one loading-copy entry and picks the window of sections to show.
 */
package com.bean.client.data.remote.dto

data class RecordingLoadingCopyDto(
    val type: String?,
    val complete: Boolean?,
    val startIndex: Int?,
    val indexLength: Int?,
    val leftTime: Long?,
    val sections: List<RecordingLoadingSectionDto>?
) {
    fun visibleSections(): List<RecordingLoadingSectionDto> {
        val source = sections.orEmpty()
        if (source.isEmpty()) return emptyList()
        // An out-of-range start is clamped: with 5 sections and startIndex 7, start becomes 4.
        val start = (startIndex ?: 0).coerceIn(0, source.lastIndex)
        // A missing or non-positive indexLength means every section from start onward, which is
        // just the last section in the example above.
        val length = indexLength?.takeIf { it > 0 } ?: (source.size - start)
        return source
            .drop(start)
            .take(length.coerceAtLeast(0))
    }
}
