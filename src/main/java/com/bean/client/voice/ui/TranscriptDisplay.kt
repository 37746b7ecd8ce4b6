/*
 * Pairs a list of transcript segments with an integer start second for the live part.
 */
package com.bean.client.voice.ui

import com.bean.client.asr.domain.TranscriptSegmentUi

data class TranscriptDisplay(
    val segments: List<TranscriptSegmentUi>,
    val liveStartSec: Int,
)
