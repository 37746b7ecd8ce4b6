/*
 * Refreshes a recording's detail data silently by launching one child coroutine per data section
 * on the view model and awaiting them all. The constructor flags pick the sections: detail runs
 * only when refreshDetail is set, and each of the other six runs when onlyActivePipelines is false
 * or its own active flag is true.
 */
package com.bean.client.recording.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class RefreshSilentlyBlock(
    private val refreshDetail: Boolean,
    private val onlyActivePipelines: Boolean,
    private val transcriptActive: Boolean,
    private val summaryActive: Boolean,
    private val deliverablesActive: Boolean,
    private val loadingCopyActive: Boolean,
    private val model: RecordingDetailViewModel,
) {
    // Starts all needed refresh jobs in the given scope, then awaits them in order.
    suspend fun run(scope: CoroutineScope) = with(scope) {
        // A skipped section becomes null, and the safe-call awaits below pass over it.
        val detailJob = if (refreshDetail) {
            async {
                model.refreshSilentlyDetailJob()
            }
        } else {
            null
        }
        // The speaker timeline, speaker candidates and transcript pages all share the
        // transcriptActive gate, so onlyActivePipelines true with transcriptActive false skips all
        // three.
        val speakerTimelineJob = if (!onlyActivePipelines || transcriptActive) {
            async {
                model.fetchSpeakerTimelineInternal(model.recordId)
            }
        } else {
            null
        }
        val speakerCandidatesJob = if (!onlyActivePipelines || transcriptActive) {
            async {
                model.refreshSilentlySpeakerCandidatesJob()
            }
        } else {
            null
        }
        val transcriptJob = if (!onlyActivePipelines || transcriptActive) {
            async {
                model.refreshLoadedTranscriptPages()
            }
        } else {
            null
        }
        val summaryJob = if (!onlyActivePipelines || summaryActive) {
            async {
                model.fetchSummaryInternal(model.recordId)
            }
        } else {
            null
        }
        val deliverablesJob = if (!onlyActivePipelines || deliverablesActive) {
            async {
                model.refreshSilentlyDeliverablesJob()
            }
        } else {
            null
        }
        val loadingCopyJob = if (!onlyActivePipelines || loadingCopyActive) {
            async {
                model.refreshSilentlyLoadingCopyJob()
            }
        } else {
            null
        }

        // All jobs already run at the same time, so this sequence sets only the order of awaiting,
        // not the order of the work.
        detailJob?.await()
        speakerTimelineJob?.await()
        speakerCandidatesJob?.await()
        transcriptJob?.await()
        summaryJob?.await()
        deliverablesJob?.await()
        loadingCopyJob?.await()
    }
}
