/*
 * Wraps a comparator and breaks its ties by ascending segmentNo, so equal items keep segment
 * order.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.TranscriptSegment

/**
 * 包装一个比较器，并在其结果相等时追加按 segmentNo 正序的次级排序。
 * segmentNo 为 null 的一律排在最后。
 */
internal class SegmentNoTiebreakComparator<T>(
    private val delegate: Comparator<T>
) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        val primary = delegate.compare(left, right)
        if (primary != 0) return primary
        // A missing number becomes Int.MAX_VALUE; on a tie, segment 3 against null gives a
        // negative result, so the null one sorts after.
        val leftNo = (left as TranscriptSegment).segmentNo ?: Int.MAX_VALUE
        val rightNo = (right as TranscriptSegment).segmentNo ?: Int.MAX_VALUE
        return compareValues(leftNo, rightNo)
    }
}
