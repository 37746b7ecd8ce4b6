/*
 * Shows the empty-transcript hint only in preview, with no completed segments and a blank live
 * line.
 */
package com.bean.client.voice.ui

object VoiceTranscriptEmptyHintPolicy {
    fun shouldShow(
        preview: Boolean,
        completedSegmentCount: Int,
        liveLine: String,
    ): Boolean {
        return preview && completedSegmentCount <= 0 && liveLine.isBlank()
    }
}
