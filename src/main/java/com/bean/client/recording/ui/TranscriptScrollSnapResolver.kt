/*
 * Chooses a snap edge from a target's index within a run of visible indexes.
 */
package com.bean.client.recording.ui

/**
 * 根据目标段落在可见索引区间中的位置选择滚动对齐方式。
 */
internal object TranscriptScrollSnapResolver {
    fun resolve(
        preferCenter: Boolean,
        position: Int,
        count: Int,
        edgeCount: Int
    ): TranscriptScrollSnap {
        // An empty or negative count always falls back to CENTER.
        if (count <= 0) return TranscriptScrollSnap.CENTER

        val clampedPosition = position.coerceIn(0, count - 1)
        // The edge band is capped at half the count, but is at least one. For example, with count
        // 10 and edgeCount 3, positions 0–2 give START, 7–9 give END, and the rest give CENTER.
        val clampedEdgeCount = edgeCount.coerceAtMost((count / 2).coerceAtLeast(1))
        return when {
            clampedPosition < clampedEdgeCount -> TranscriptScrollSnap.START
            clampedPosition >= count - clampedEdgeCount -> TranscriptScrollSnap.END
            else -> TranscriptScrollSnap.CENTER
        }
    }
}
