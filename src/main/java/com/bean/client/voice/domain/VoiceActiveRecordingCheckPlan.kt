/*
 * Decision whether to run an active recording check, with an optional reason for skipping.
 */
package com.bean.client.voice.domain

data class VoiceActiveRecordingCheckPlan(
    val shouldCheck: Boolean,
    val skipReason: VoiceActiveRecordingBlockReason? = null
)
