/*
 * Chooses each detail tab's icon drawable and tint from the UI state. iconVisual treats a tab as
 * selected when it equals state.tab, and asks hasGeneratedContent whether the tab has content. For
 * the summary and original tabs that check defers to RecordingDetailViewModel helpers, and for the
 * generate tab it looks at the deliverables. Only a tab that is generated and not selected gets
 * the generated drawable and a null tint.
 */
package com.bean.client.recording.ui

import com.bean.client.deliverables.DeliverableItem
import com.bean.client.recording.R

object RecordingDetailTabVisualPolicy {
    private const val EMPTY_ICON_COLOR = 0x80121212.toInt()
    private const val SELECTED_ICON_COLOR = 0xFFFFFFFF.toInt()
    /**
     * Statuses are matched after trimming and uppercasing, so a status of " done " counts.
     */
    private val GENERATED_DELIVERABLE_STATUSES = setOf("SUCCEEDED", "SUCCESS", "DONE", "COMPLETE", "COMPLETED")

    fun iconVisual(
        tab: RecordingDetailTab,
        state: RecordingDetailUiState,
    ): RecordingDetailTabIconVisual {
        val selected = tab == state.tab
        val generated = hasGeneratedContent(tab, state)
        return RecordingDetailTabIconVisual(
            iconResId = iconResId(tab, generated && !selected),
            iconTintColor = when {
                selected -> SELECTED_ICON_COLOR
                generated -> null
                else -> EMPTY_ICON_COLOR
            },
        )
    }

    fun hasGeneratedContent(
        tab: RecordingDetailTab,
        state: RecordingDetailUiState,
    ): Boolean =
        when (tab) {
            RecordingDetailTab.SUMMARY -> summaryGenerated(state)
            RecordingDetailTab.ORIGINAL -> originalGenerated(state)
            // An empty deliverables list gives false.
            RecordingDetailTab.GENERATE -> state.deliverables.any(::deliverableGenerated)
        }

    private fun iconResId(tab: RecordingDetailTab, generated: Boolean): Int =
        when (tab) {
            RecordingDetailTab.SUMMARY ->
                if (generated) R.drawable.ic_detail_tab_summary_generated else R.drawable.ic_detail_tab_summary
            RecordingDetailTab.ORIGINAL ->
                if (generated) R.drawable.ic_detail_tab_original_generated else R.drawable.ic_detail_tab_original
            RecordingDetailTab.GENERATE ->
                if (generated) R.drawable.ic_detail_tab_generate_generated else R.drawable.ic_detail_tab_generate
        }

    /**
     * Any one of these five signals marks the summary as generated.
     */
    private fun summaryGenerated(state: RecordingDetailUiState): Boolean =
        RecordingDetailViewModel.summaryWebSourceUrl(state) != null ||
            RecordingDetailViewModel.h5DslResultCode(state) != null ||
            RecordingDetailViewModel.summarySucceededWithUrl(state.summaryEntity) ||
            RecordingDetailViewModel.summaryStatusSucceeded(state.summaryEntity?.summaryStatus) ||
            RecordingDetailViewModel.summaryStatusSucceeded(state.detail?.summaryStatus)

    /**
     * Either displayable transcript body text or a completed transcript counts as generated.
     */
    private fun originalGenerated(state: RecordingDetailUiState): Boolean =
        RecordingDetailViewModel.hasDisplayableTranscriptBody(state) ||
            RecordingDetailViewModel.transcriptComplete(state)

    private fun deliverableGenerated(item: DeliverableItem): Boolean {
        // A null status becomes an empty string, which matches no entry, so only the three URLs
        // decide.
        val status = item.status?.trim()?.uppercase().orEmpty()
        return !item.artifactUrl.isNullOrBlank() ||
            !item.artifactPreviewImageUrl.isNullOrBlank() ||
            !item.coverImageUrl.isNullOrBlank() ||
            status in GENERATED_DELIVERABLE_STATUSES
    }
}
