/*
 * Trims chip labels, wraps them greedily into rows that fit a pixel width, and turns a row count
 * into an empty-state card height. Blank labels are dropped everywhere before counting or
 * measuring.
 */
package com.bean.client.me.ui

internal object MeIndustryChipLayoutPolicy {
    private const val EmptyBaseCardHeightDp = 178

    private const val ExtraChipRowHeightDp = 18 + 24

    fun guideTags(serverTags: List<String>, fallbackTags: List<String>): List<String> {
        // The fallback list is used only when every server tag is blank or the list is empty.
        return serverTags.cleanLabels().ifEmpty { fallbackTags.cleanLabels() }
    }

    fun splitRows(
        labels: List<String>,
        maxRowWidthPx: Float,
        chipGapPx: Float,
        estimateChipWidthPx: (String) -> Float,
    ): List<List<String>> {
        val cleanLabels = labels.cleanLabels()
        if (cleanLabels.isEmpty()) return emptyList()

        val rows = mutableListOf<List<String>>()
        var currentRow = mutableListOf<String>()
        var currentWidth = 0f

        cleanLabels.forEach { label ->
            val chipWidth = estimateChipWidthPx(label)
            // The first chip in a row carries no leading gap.
            val nextWidth = if (currentRow.isEmpty()) {
                chipWidth
            } else {
                currentWidth + chipGapPx + chipWidth
            }

            // The non-empty check lets a chip wider than maxRowWidthPx still occupy a row alone
            // instead of looping or being dropped.
            if (currentRow.isNotEmpty() && nextWidth > maxRowWidthPx) {
                rows += currentRow.toList()
                currentRow = mutableListOf()
                currentWidth = 0f
            }

            currentRow += label
            // Keeps currentWidth equal to nextWidth even after a row break reset it.
            currentWidth += if (currentRow.size == 1) chipWidth else chipGapPx + chipWidth
        }

        if (currentRow.isNotEmpty()) rows += currentRow.toList()
        return rows
    }

    fun emptyCardHeightDp(rowCount: Int): Int {
        // Two rows fit the base height: rowCount 0 or 2 gives 178, rowCount 4 gives 178 + 2 × 42 =
        // 262.
        val extraRows = (rowCount.coerceAtLeast(1) - 2).coerceAtLeast(0)
        return EmptyBaseCardHeightDp + extraRows * ExtraChipRowHeightDp
    }

    private fun List<String>.cleanLabels(): List<String> {
        return mapNotNull { label -> label.trim().takeIf { it.isNotEmpty() } }
    }
}
