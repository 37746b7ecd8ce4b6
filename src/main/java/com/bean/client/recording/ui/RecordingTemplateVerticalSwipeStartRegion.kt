package com.bean.client.recording.ui

/** The strip of the template detail pager, in its parent's coordinates, where a vertical swipe may start. */
data class RecordingTemplateVerticalSwipeStartRegion(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    fun contains(x: Float, y: Float): Boolean = x in left..right && y in top..bottom
}
