/*
 * Adapts the activity into a (String) -> Unit function so each bridge message goes straight to
 * handleRecordingSummaryBridgeMessage.
 */
package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi

@UnstableApi
internal class RecordingSummaryBridgeMessageHandler(
    private val activity: RecordingDetailActivity
) : (String) -> Unit {
    override fun invoke(message: String) = activity.handleRecordingSummaryBridgeMessage(message)
}
