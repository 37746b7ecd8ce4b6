/*
 * One displayed segment: an integer seconds timestamp, transcript text, and translation that
 * defaults to empty.
 */
package com.bean.client.asr.domain

data class TranscriptSegmentUi(
    val timestampSeconds: Int,
    val transcript: String,
    val translation: String = ""
)
