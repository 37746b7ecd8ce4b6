/*
 * Checks which icon and tint the generate tab gets from RecordingDetailTabVisualPolicy. The tab's
 * own selection and the status or cover of a single deliverable decide the result. Selection takes
 * precedence. A deliverable counts as generated from its status or from a cover image alone.
 */
package com.bean.client.recording

import com.bean.client.deliverables.DeliverableItem
import com.bean.client.recording.ui.RecordingDetailTab
import com.bean.client.recording.ui.RecordingDetailTabIconVisual
import com.bean.client.recording.ui.RecordingDetailTabVisualPolicy
import com.bean.client.recording.ui.RecordingDetailUiState
import org.junit.Assert.assertEquals
import org.junit.Test

/** The generate tab's icon: selection wins over generated, and what counts as a generated deliverable. */
class RecordingDetailTabVisualPolicyTest {
    /**
     * Builds a state with the given tab selected and exactly one deliverable whose status and
     * cover vary, with every other field null. It then asks the policy for the GENERATE tab's
     * icon, so `selected` is the tab currently chosen, not the one being drawn.
     */
    private fun visual(selected: RecordingDetailTab, status: String?, cover: String? = null) =
        RecordingDetailTabVisualPolicy.iconVisual(RecordingDetailTab.GENERATE, RecordingDetailUiState(tab = selected, deliverables = listOf(
            DeliverableItem(artifactId = null, artifactRole = null, artifactUrl = null, artifactPreviewImageUrl = null, cardType = null,
                deliverableId = "d", fileName = null, mimeType = null, primary = null, recordId = null, sizeBytes = null,
                status = status, time = null, title = null, coverImageUrl = cover))))

    @Test
    fun selectionWinsOverGeneratedAndStatusDecidesGenerated() {
        // Expected icon when a generated deliverable exists and the generate tab is not selected:
        // the generated drawable with no tint.
        val generated = RecordingDetailTabIconVisual(R.drawable.ic_detail_tab_generate_generated, null)
        val empty = RecordingDetailTabIconVisual(R.drawable.ic_detail_tab_generate, 0x80121212.toInt())
        // A status padded with spaces, " done ", still counts as generated when another tab is
        // selected.
        assertEquals(generated, visual(RecordingDetailTab.ORIGINAL, " done "))
        // On its own selected tab the plain drawable with the 0xFFFFFFFF tint is shown even though
        // the status is SUCCESS, so selection overrides generated.
        assertEquals(RecordingDetailTabIconVisual(R.drawable.ic_detail_tab_generate, 0xFFFFFFFF.toInt()), visual(RecordingDetailTab.GENERATE, "SUCCESS"))
        // FAILED does not count as generated, so the plain drawable keeps the 0x80121212 tint.
        assertEquals(empty, visual(RecordingDetailTab.ORIGINAL, "FAILED"))
        // A cover image marks it generated even without a status.
        assertEquals(generated, visual(RecordingDetailTab.SUMMARY, null, cover = "http://x/c.png"))
    }
}
