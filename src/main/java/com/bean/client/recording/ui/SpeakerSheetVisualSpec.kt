/*
 * Supplies layout sizes, colors and chip labels for the speaker sheet, plus a ten-slot timeline
 * bar. Colors are built by masking an accent to its RGB bits and attaching a fixed alpha. For the
 * bar, timelineFilledSlots takes the number of slots to fill from the speech percent, or from the
 * merged coverage of the ranges when that percent is missing or zero. It then picks the slots with
 * the most range overlap, and timelineFilledSlotRanges groups those indices into runs. Range
 * values are positions on a 0 to 100 scale.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.SpeakerTimelineDisplayRange
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

object SpeakerSheetVisualSpec {
    const val SPEAKER_ROW_HEIGHT_DP = 74
    const val ALL_ROW_HEIGHT_DP = 48
    const val SPEAKER_TIMELINE_HEIGHT_DP = 5
    const val SPEAKER_TIMELINE_SLOT_COUNT = 10

    private const val RGB_MASK = 0x00FFFFFF
    private const val NEUTRAL_TEXT = 0x80000000.toInt()
    private const val LOW_ALPHA = 0x0A000000
    private const val ACCENT_ALPHA = 0x1A000000
    private const val DIVIDER_ALPHA = 0x80000000.toInt()

    /**
     * The all-speakers row ignores the accent and always uses the fixed LOW_ALPHA value.
     */
    fun selectedRowColor(isAllSpeakers: Boolean, accentColor: Int): Int {
        return if (isAllSpeakers) {
            LOW_ALPHA
        } else {
            SpeakerSelectionStyle.selectedRowColor(accentColor)
        }
    }

    /**
     * Only the alternate lead label is swapped for the canonical one; any other label is just
     * trimmed.
     */
    fun roleChipText(label: String): String {
        val trimmed = label.trim()
        return if (trimmed == "主导者") "主讲者" else trimmed
    }

    fun roleChipTextColor(label: String, accentColor: Int): Int {
        return if (isLeadRole(label)) accentColor else NEUTRAL_TEXT
    }

    fun roleChipBackgroundColor(label: String, accentColor: Int): Int {
        return if (isLeadRole(label)) {
            colorWithAlpha(accentColor, ACCENT_ALPHA)
        } else {
            LOW_ALPHA
        }
    }

    fun timelineTrackColor(accentColor: Int): Int {
        return colorWithAlpha(accentColor, ACCENT_ALPHA)
    }

    fun timelineDividerColor(accentColor: Int): Int {
        return colorWithAlpha(accentColor, DIVIDER_ALPHA)
    }

    fun timelineFilledSlots(ranges: List<SpeakerTimelineDisplayRange>, speechPercent: Int?): List<Int> {
        val targetSlotCount = targetFilledSlotCount(ranges, speechPercent)
        if (targetSlotCount <= 0) return emptyList()

        // Slots with zero overlap are never chosen, so the result can hold fewer than the target
        // count. Ties go to the lower index, and the final list is in ascending order.
        return slotWeights(ranges)
            .withIndex()
            .filter { it.value > 0.0 }
            .sortedWith(compareByDescending<IndexedValue<Double>> { it.value }.thenBy { it.index })
            .take(targetSlotCount)
            .map { it.index }
            .sorted()
    }

    fun timelineFilledSlotRanges(ranges: List<SpeakerTimelineDisplayRange>, speechPercent: Int?): List<IntRange> {
        val slots = timelineFilledSlots(ranges, speechPercent)
        if (slots.isEmpty()) return emptyList()

        // Example: slots [1, 2, 3, 6] become the runs 1..3 and 6..6.
        val result = mutableListOf<IntRange>()
        var start = slots.first()
        var end = slots.first()
        slots.drop(1).forEach { slot ->
            if (slot == end + 1) {
                end = slot
            } else {
                result += start..end
                start = slot
                end = slot
            }
        }
        result += start..end
        return result
    }

    private fun isLeadRole(label: String): Boolean {
        val trimmed = label.trim()
        return trimmed == "主讲者" || trimmed == "主导者"
    }

    private fun targetFilledSlotCount(ranges: List<SpeakerTimelineDisplayRange>, speechPercent: Int?): Int {
        val percent = speechPercent?.coerceIn(0, 100) ?: 0
        if (percent > 0) {
            // Any positive percent fills at least one slot and rounds up: 4 gives 1, 23 gives 3,
            // and 100 gives 10.
            return ceil(max(percent, 10) / 10.0).toInt().coerceIn(1, SPEAKER_TIMELINE_SLOT_COUNT)
        }

        // This fallback runs when the percent is null or clamps to 0.
        val coveredPercent = totalCoveredPercent(ranges)
        if (coveredPercent <= 0.0) return 0
        return ceil(max(coveredPercent, 10.0) / 10.0).toInt().coerceIn(1, SPEAKER_TIMELINE_SLOT_COUNT)
    }

    private fun slotWeights(ranges: List<SpeakerTimelineDisplayRange>): List<Double> {
        val slots = MutableList(SPEAKER_TIMELINE_SLOT_COUNT) { 0.0 }
        normalizedRanges(ranges).forEach { range ->
            for (index in 0 until SPEAKER_TIMELINE_SLOT_COUNT) {
                // Slot index i spans i*10 to i*10+10 on the 0 to 100 scale, so a range from 5 to
                // 25 adds 5, 10 and 5 to slots 0, 1 and 2.
                val slotStart = index * 10.0
                val slotEnd = slotStart + 10.0
                val overlap = max(
                    0.0,
                    min(range.end, slotEnd) - max(range.start, slotStart)
                )
                slots[index] += overlap
            }
        }
        return slots
    }

    private fun totalCoveredPercent(ranges: List<SpeakerTimelineDisplayRange>): Double {
        val sorted = normalizedRanges(ranges).sortedWith(compareBy({ it.start }, { it.end }))
        if (sorted.isEmpty()) return 0.0

        val merged = mutableListOf<NormalizedTimelineRange>()
        var current = sorted.first()
        sorted.drop(1).forEach { range ->
            if (range.start <= current.end) {
                current = current.copy(end = max(current.end, range.end))
            } else {
                merged += current
                current = range
            }
        }
        merged += current

        return merged.sumOf { it.end - it.start }.coerceAtMost(100.0)
    }

    private fun normalizedRanges(ranges: List<SpeakerTimelineDisplayRange>): List<NormalizedTimelineRange> {
        return ranges.mapNotNull { range ->
            val start = (range.displayStart ?: 0.0).coerceIn(0.0, 100.0)
            // Width comes from displayWidth when present, otherwise from end minus start, with
            // missing ends taken as 0. A zero or negative width drops the range.
            val width = (range.displayWidth ?: ((range.displayEnd ?: 0.0) - (range.displayStart ?: 0.0)))
                .coerceAtLeast(0.0)
                .coerceIn(0.0, 100.0)
            if (width <= 0.0) return@mapNotNull null

            // A range running past 100 is cut at 100, so start 95 with width 20 ends at 100.
            val end = (start + width).coerceIn(0.0, 100.0)
            if (end <= start) null else NormalizedTimelineRange(start, end)
        }
    }

    private fun colorWithAlpha(color: Int, alpha: Int): Int {
        return (color and RGB_MASK) or alpha
    }

    private data class NormalizedTimelineRange(
        val start: Double,
        val end: Double
    )
}
