/*
 * Lists the prompts shown when the transcript has no displayable content.
 */
package com.bean.client.recording.ui

enum class RecordingDetailTranscriptEmptyPrompt {
    ANONYMOUS_LOCKED,
    PROCESSING,
    SILENT_FAILED,
    FAILED,
    EMPTY,
}
