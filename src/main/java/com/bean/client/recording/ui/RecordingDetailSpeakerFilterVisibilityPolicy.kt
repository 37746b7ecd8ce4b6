/*
 * Shows the original-transcript speaker filter only when the displayable transcript count is
 * positive.
 */
package com.bean.client.recording.ui

object RecordingDetailSpeakerFilterVisibilityPolicy {
    fun shouldShowForOriginalTranscript(displayableTranscriptCount: Int): Boolean =
        displayableTranscriptCount > 0
}
