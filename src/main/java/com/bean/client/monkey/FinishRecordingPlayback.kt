/*
 * Passes completionMessage unchanged to stopRecordingAudioPlayback.
 */
package com.bean.client.monkey

internal fun MonkeyControlActivity.finishRecordingPlayback(completionMessage: String) {
    stopRecordingAudioPlayback(completionMessage)
}
