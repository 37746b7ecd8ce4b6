/*
 * Models transcript rows as either a completed segment or a live row whose fields change in place.
 */
package com.bean.client.voice.ui

import com.bean.client.asr.domain.TranscriptSegmentUi

sealed class VoiceTranscriptRow {
  data class Completed(val segment: TranscriptSegmentUi, val index: Int) : VoiceTranscriptRow()

  /**
   * Timestamp, text and paused are var, so they can be updated without making a copy.
   */
  data class Live(
    val index: Int,
    var timestampSec: Int,
    var text: String,
    var paused: Boolean
  ) : VoiceTranscriptRow()
}
