/*
 * Lists the prompts the summary view can show while its content is still generating.
 */
package com.bean.client.recording.ui

enum class RecordingDetailSummaryPendingPrompt {
    ANALYSIS_GENERATING,
    AFTER_ABSTRACT_GENERATING,
}
