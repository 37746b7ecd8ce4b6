/*
 * Holds a segment's time span and measures how far a playback position lies outside it.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.TranscriptSegment

private data class TranscriptSegmentBounds(
    val segment: TranscriptSegment,
    val startMs: Long,
    val endMs: Long
) {
    /**
     * Returns zero anywhere inside the inclusive span.
     */
    fun distanceTo(positionMs: Long): Long = when {
        positionMs < startMs -> startMs - positionMs
        positionMs > endMs -> positionMs - endMs
        else -> 0L
    }
}
