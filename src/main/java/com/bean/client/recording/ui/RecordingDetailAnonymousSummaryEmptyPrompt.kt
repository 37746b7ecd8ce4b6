/*
 * Names the two reasons given when an anonymous summary comes back empty.
 */
package com.bean.client.recording.ui

/**
 * 匿名纪要为空时展示的提示类别。
 */
internal enum class RecordingDetailAnonymousSummaryEmptyPrompt {
    SILENT_AUDIO,
    TOO_LITTLE_CONTENT
}
