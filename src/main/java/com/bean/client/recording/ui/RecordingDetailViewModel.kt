/*
 * Holds the record detail screen's state in one StateFlow and keeps it filled through the
 * repository that start receives. start launches seven independent loads. Every request goes
 * through call, which turns a thrown exception into null, and each result is folded into the state
 * with update, usually keeping the previous value when a fetch gives nothing. The transcript is
 * fetched in pages of TRANSCRIPT_PAGE_FETCH_SIZE segments; the loaded page count and the end flag
 * live in state, so load more, pull to refresh and the reload after edits all continue from the
 * same point. The page template picker and the industry/occupation confirmation each keep a nested
 * sub-state that their open, select and submit calls update in turn. Companion helpers normalise
 * status strings and derive values from a state snapshot for the screen and the poller.
 */
package com.bean.client.recording.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.bean.client.recording.R
import com.bean.client.recording.domain.IndustryOccupationCandidate
import com.bean.client.recording.domain.IndustryOccupationSelectionRequest
import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.RecordsSummary
import com.bean.client.recording.domain.TranscriptCorrectionRequest
import com.bean.client.recording.domain.TranscriptExportFile
import com.bean.client.recording.domain.TranscriptPage
import com.bean.client.recording.domain.TranscriptSegment
import com.bean.client.recording.domain.RecordingDetailRepository
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Group key that resetH5TemplatePickerForRegeneration makes active, so a reopened picker starts on
 * the recommended group.
 */
internal const val H5_TEMPLATE_RECOMMENDED_GROUP_KEY: String = "__recommended__"

/**
 * Page size for every transcript page request; reachedEnd treats any page shorter than this as the
 * last one.
 */
internal const val TRANSCRIPT_PAGE_FETCH_SIZE: Int = 1_000

/**
 * Keeps the first candidate for each occupation label, compared trimmed and lowercased; for
 * example "Nurse" then " nurse " keeps only the first. A blank key fails the first test, so it is
 * never added to seen and its candidate is dropped.
 */
internal fun List<IndustryOccupationCandidate>.dedupIndustryOccupationCandidatesForConfirmation(): List<IndustryOccupationCandidate> {
    val seen = mutableSetOf<String>()
    return filter { candidate ->
        val key = candidate.occupationLabel().trim().lowercase()
        key.isNotBlank() && seen.add(key)
    }
}

/**
 * Clears loading, error and both template lists and returns to the recommended group; fields not
 * named here, such as visible and code, are carried over by copy, and regenerateWithH5Template
 * then hides the picker and sets selectedPageId.
 */
internal fun resetH5TemplatePickerForRegeneration(
    picker: H5TemplatePickerUiState
): H5TemplatePickerUiState = picker.copy(
    regenerating = false,
    loading = false,
    errorMessage = null,
    activeGroupKey = H5_TEMPLATE_RECOMMENDED_GROUP_KEY,
    groups = emptyList(),
    recommendedTemplates = emptyList(),
)

/** What saving the transcript edits gave, for the toast and the exit from edit mode. */
internal data class TranscriptEditSaveResult(
    val success: Boolean,
    val noChanges: Boolean,
    val needRegenerateDeliverable: Boolean,
    val message: String,
)

/**
 * State of the record's detail screen. The activity hands over its injected repository in
 * [start]; the record and the entry options come from the intent extras in the saved state.
 */
class RecordingDetailViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
    // A missing extra gives an empty string rather than null, so every request below is sent with
    // that empty id.
    internal val recordId: String = savedStateHandle.get<String>(EXTRA_RECORD_ID).orEmpty()

    // Initial state built from the intent extras; each Boolean extra counts as true only when it
    // is present and true.
    private val _state = MutableStateFlow(
        RecordingDetailUiState(
            tab = initialTab(savedStateHandle),
            recordId = recordId,
            fromRecordingEnd = savedStateHandle.get<Boolean>(EXTRA_FROM_RECORDING_END) == true,
            isSampleOrGuide = savedStateHandle.get<Boolean>(EXTRA_IS_SAMPLE_OR_GUIDE) == true,
            loadingVisible = savedStateHandle.get<Boolean>(EXTRA_LOADING_VISIBLE) == true,
            loginPromptVisible = savedStateHandle.get<Boolean>(EXTRA_LOGIN_PROMPT_VISIBLE) == true,
            prefillGenerateTool = savedStateHandle.get<String>(EXTRA_PRESELECT_GENERATE_TOOL),
        )
    )
    val state: StateFlow<RecordingDetailUiState> = _state.asStateFlow()

    // Assigned only in start; any fetch that runs before start throws
    // UninitializedPropertyAccessException.
    private lateinit var repository: RecordingDetailRepository
    // Set on the first start so a recreated activity calling start again on the same ViewModel
    // does not load everything a second time.
    private var started = false

    private val app: Application get() = getApplication()

    /** Loads everything once; later calls (a recreated activity) keep the loaded state. */
    fun start(repository: RecordingDetailRepository, hasLoginSession: Boolean) {
        // Updated before the started check, so a recreated activity can still report a changed
        // login session.
        _state.update { it.copy(hasLoginSession = hasLoginSession) }
        if (started) return
        started = true
        this.repository = repository
        // Each load runs in its own coroutine, so a slow or failing request does not hold up the
        // others, and they may finish in any order.
        viewModelScope.launch { loadInitialDetailJob() }
        viewModelScope.launch { loadInitialSpeakerTimelineJob() }
        viewModelScope.launch { loadInitialSpeakerCandidatesJob() }
        viewModelScope.launch { fetchTranscriptFromStart(recordId) }
        viewModelScope.launch { loadInitialSummaryJob() }
        viewModelScope.launch { loadInitialDeliverablesJob() }
        viewModelScope.launch { loadInitialLoadingCopyJob() }
    }

    fun selectTab(tab: RecordingDetailTab) {
        _state.update { it.copy(tab = tab) }
    }

    fun consumeToast() {
        _state.update { it.copy(toastMessage = null) }
    }

    // Rethrows CancellationException so coroutine cancellation still propagates; any other
    // exception becomes null, which callers handle the same way as a missing entity.
    private suspend fun <T> call(block: suspend () -> RecordingApiResult<T>): RecordingApiResult<T>? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

    // A failed fetch keeps the detail already loaded. globalError is set only when no detail has
    // ever loaded, using the server msg or else the generic network string, and is cleared
    // otherwise.
    internal suspend fun fetchDetailInternal() {
        val result = call { repository.recordsDetail(recordId) }
        val detail = result?.entity
        _state.update {
            it.copy(
                detailLoading = false,
                detail = detail ?: it.detail,
                globalError = if (detail == null && it.detail == null) {
                    result?.msg ?: app.getString(R.string.recording_detail_network_error)
                } else {
                    null
                },
            )
        }
    }

    internal suspend fun fetchSpeakerTimelineInternal(id: String) {
        // A failed or empty result leaves the previous timeline untouched and sets no loading
        // flag.
        val timeline = call { repository.speakerTimeline(id) }?.entity ?: return
        _state.update { it.copy(speakerTimeline = timeline) }
    }

    internal suspend fun fetchSpeakerCandidatesInternal(id: String) {
        // The loading flag is raised before the request and cleared after it; the candidates are
        // replaced only when the request succeeds.
        _state.update { it.copy(speakerCandidatesLoading = true) }
        val candidates = call { repository.speakerNameCandidates(id) }?.entity
        _state.update {
            it.copy(speakerCandidatesLoading = false, speakerCandidates = candidates ?: it.speakerCandidates)
        }
    }

    // summaryError has three cases: nothing ever loaded gives the server msg or the generic text;
    // a loaded summary whose status is in FAILED_STATUSES gives failureDisplayText, then
    // errorMessage, then the generic text; otherwise it is an empty string rather than null. A
    // failed refetch over an older summary therefore yields "", because summaryStatusFailed(null)
    // is false.
    internal suspend fun fetchSummaryInternal(id: String) {
        val result = call { repository.recordsSummary(id) }
        val summary = result?.entity
        _state.update {
            it.copy(
                summaryLoading = false,
                summaryEntity = summary ?: it.summaryEntity,
                summaryError = when {
                    summary == null && it.summaryEntity == null ->
                        result?.msg ?: app.getString(R.string.recording_detail_summary_failed)
                    summaryStatusFailed(summary?.summaryStatus) ->
                        summary?.failureDisplayText ?: summary?.errorMessage ?: app.getString(R.string.recording_detail_summary_failed)
                    else -> ""
                },
            )
        }
    }

    internal suspend fun fetchDeliverablesInternal(id: String) {
        // Same pattern as the other fetches: the loading flag is cleared and earlier deliverables
        // are kept when the request fails.
        val items = call { repository.deliverablesByRecordId(id) }?.entity
        _state.update { it.copy(deliverablesLoading = false, deliverables = items ?: it.deliverables) }
    }

    /** Sample and guide records have no processing copy to show. */
    internal suspend fun fetchLoadingCopyIfAllowed(id: String) {
        // Marked complete without any request, which makes loadingCopyActive false for the poller.
        if (state.value.isSampleOrGuide) {
            _state.update { it.copy(loadingCopyFetchCompleted = true) }
            return
        }
        // The completion flag is set even when the request fails, so refreshActivePipelines asks
        // for the loading copy only until the first attempt finishes.
        val copy = call { repository.recordsLoading(id) }?.entity
        _state.update { it.copy(loadingCopy = copy ?: it.loadingCopy, loadingCopyFetchCompleted = true) }
    }

    internal suspend fun fetchTimelineFromStart(id: String) = RefreshTranscriptTimelineJob(this, id)()

    internal suspend fun fetchTranscriptFromStart(id: String) {
        // Always requests page 1. On success the segment list is replaced rather than appended and
        // the page count resets to 1; on failure the existing segments stay and
        // transcriptFetchFailed is set.
        val page = call { repository.transcriptSegmentsPage(id, 1, TRANSCRIPT_PAGE_FETCH_SIZE) }?.entity
        _state.update { s ->
            if (page == null) {
                s.copy(transcriptLoading = false, transcriptRefreshing = false, transcriptFetchFailed = true)
            } else {
                s.copy(
                    transcriptLoading = false,
                    transcriptRefreshing = false,
                    transcriptFetchFailed = false,
                    transcriptSegments = page.segments,
                    transcriptTotal = page.total,
                    transcriptStatus = page.transcriptStatus,
                    transcriptLoadedPages = 1,
                    transcriptReachedEnd = reachedEnd(page, page.segments.size),
                )
            }
        }
    }

    /** Pull to refresh of the transcript: the first page and the speaker timeline again. */
    fun refreshTranscript() {
        // The flag is set synchronously so the refresh indicator shows before the coroutine runs;
        // fetchTranscriptFromStart clears it on both success and failure.
        _state.update { it.copy(transcriptRefreshing = true) }
        // The timeline is fetched in parallel with the first transcript page, and this coroutine
        // waits for both.
        viewModelScope.launch { refreshTranscriptWithTimeline(this@RecordingDetailViewModel, recordId) }
    }

    fun loadMoreTranscript() {
        val s = state.value
        // Returns when no more pages remain or a load is already running, so two requests for the
        // same page never overlap.
        if (!s.transcriptHasMore() || s.transcriptLoadingMore) return
        _state.update { it.copy(transcriptLoadingMore = true) }
        viewModelScope.launch {
            // Page number comes from the snapshot taken before launch; with 2 pages loaded this
            // requests page 3.
            val pageNum = s.transcriptLoadedPages + 1
            // A failed page only clears the loading flag, and the page count stays unchanged, so
            // the next call retries the same page.
            val page = call { repository.transcriptSegmentsPage(recordId, pageNum, TRANSCRIPT_PAGE_FETCH_SIZE) }?.entity
            _state.update {
                if (page == null) {
                    it.copy(transcriptLoadingMore = false)
                } else {
                    // Appends to the segments present at update time, not to the earlier snapshot.
                    val segments = it.transcriptSegments + page.segments
                    it.copy(
                        transcriptLoadingMore = false,
                        transcriptSegments = segments,
                        transcriptTotal = page.total ?: it.transcriptTotal,
                        transcriptStatus = page.transcriptStatus ?: it.transcriptStatus,
                        transcriptLoadedPages = pageNum,
                        transcriptReachedEnd = reachedEnd(page, segments.size),
                    )
                }
            }
        }
    }

    /** Fetches again every page loaded so far, so edits and late segments show in place. */
    internal suspend fun refreshLoadedTranscriptPages() {
        // Reloads pages 1..n one after another, at least one page even when none has loaded yet. A
        // failed page returns without touching state. A short page ends the loop early; for
        // example, with 3 pages loaded and page 2 returning 400 segments, the list becomes 1400
        // segments.
        val pages = state.value.transcriptLoadedPages.coerceAtLeast(1)
        val segments = mutableListOf<TranscriptSegment>()
        var last: TranscriptPage? = null
        for (pageNum in 1..pages) {
            val page = call { repository.transcriptSegmentsPage(recordId, pageNum, TRANSCRIPT_PAGE_FETCH_SIZE) }?.entity ?: return
            segments += page.segments
            last = page
            if (page.segments.size < TRANSCRIPT_PAGE_FETCH_SIZE) break
        }
        val page = last ?: return
        _state.update {
            it.copy(
                transcriptLoading = false,
                transcriptFetchFailed = false,
                transcriptSegments = segments,
                transcriptTotal = page.total,
                transcriptStatus = page.transcriptStatus,
                transcriptLoadedPages = pages,
                transcriptReachedEnd = reachedEnd(page, segments.size),
            )
        }
    }

    // The end is reached when the page is short, or when the total is known and the loaded count
    // has reached it. For example, with total 2000 and two full pages, 2000 >= 2000 ends paging
    // even though the second page was full.
    private fun reachedEnd(page: TranscriptPage, loaded: Int): Boolean =
        page.segments.size < TRANSCRIPT_PAGE_FETCH_SIZE || (page.total != null && loaded >= page.total)

    /** One poll tick: only the pipelines that are still running are fetched again. */
    suspend fun refreshActivePipelines() = coroutineScope {
        val s = state.value
        RefreshSilentlyBlock(
            refreshDetail = true,
            onlyActivePipelines = true,
            transcriptActive = !transcriptComplete(s),
            summaryActive = summaryActive(s),
            deliverablesActive = s.deliverables.any { it.status?.trim()?.uppercase() in ACTIVE_STATUSES },
            loadingCopyActive = !s.loadingCopyFetchCompleted,
            model = this@RecordingDetailViewModel,
        ).run(this)
    }

    // Passes every flag as true and returns at once, unlike refreshActivePipelines, which suspends
    // its caller.
    fun refreshSilently() {
        viewModelScope.launch {
            RefreshSilentlyBlock(
                refreshDetail = true,
                onlyActivePipelines = false,
                transcriptActive = true,
                summaryActive = true,
                deliverablesActive = true,
                loadingCopyActive = true,
                model = this@RecordingDetailViewModel,
            ).run(this)
        }
    }

    fun refreshDeliverables() {
        viewModelScope.launch { fetchDeliverablesInternal(recordId) }
    }

    fun retrySummary() {
        // The toast shows either the submitted text or the bridge message with a failure fallback.
        // The summary is refetched only on success, after the toast is set.
        _state.update { it.copy(summaryRetrying = true) }
        viewModelScope.launch {
            val result = call { repository.retrySummary(recordId) }
            val ok = result?.isBridgeSuccess() == true
            _state.update {
                it.copy(
                    summaryRetrying = false,
                    toastMessage = if (ok) {
                        app.getString(R.string.recording_detail_summary_retry_submitted)
                    } else {
                        result?.bridgeMessage(app.getString(R.string.recording_detail_summary_retry_failed))
                            ?: app.getString(R.string.recording_detail_summary_retry_failed)
                    },
                )
            }
            if (ok) fetchSummaryInternal(recordId)
        }
    }

    // Not wrapped in call, so an exception from the repository reaches the caller.
    suspend fun exportTranscriptFile(): RecordingApiResult<TranscriptExportFile> = repository.exportTranscript(recordId)

    /** Sends each changed or deleted segment as a correction, then reloads the loaded pages. */
    internal suspend fun applyTranscriptEdits(drafts: List<TranscriptEditDraft>): TranscriptEditSaveResult {
        // A draft counts as changed when it is deleted or its content differs from the original.
        // Drafts without a segmentNo are left out because the correction request needs one. With
        // no changes, the result is a success with noChanges set, and state is not touched.
        val changed = drafts.filter { (it.deleted || it.content != it.originalContent) && it.segment.segmentNo != null }
        if (changed.isEmpty()) {
            return TranscriptEditSaveResult(true, true, false, app.getString(R.string.recording_detail_edit_no_changes))
        }
        _state.update { it.copy(transcriptEditSaving = true) }
        var needRegenerate = false
        // Corrections are sent one at a time in order. The first failure clears the saving flag
        // and returns without reloading pages; corrections already sent are not undone here.
        for (draft in changed) {
            val result = call {
                repository.applyTranscriptCorrection(
                    TranscriptCorrectionRequest(
                        traceId = UUID.randomUUID().toString(),
                        recordId = recordId,
                        segmentNo = draft.segment.segmentNo ?: 0,
                        sourceText = draft.originalContent,
                        targetText = if (draft.deleted) "" else draft.content,
                        occurrenceIndex = 0,
                    )
                )
            }
            if (result == null || !result.isBridgeSuccess()) {
                _state.update { it.copy(transcriptEditSaving = false) }
                return TranscriptEditSaveResult(
                    false,
                    false,
                    false,
                    result?.bridgeMessage(app.getString(R.string.recording_detail_network_error))
                        ?: app.getString(R.string.recording_detail_network_error),
                )
            }
            // Becomes true as soon as any correction's entity asks for the deliverable to be
            // regenerated, and stays true.
            needRegenerate = needRegenerate || result.entity?.needRegenerateDeliverable == true
        }
        // The pages are reloaded before the saving flag is cleared, so the saved text is already
        // in state when edit mode exits.
        refreshLoadedTranscriptPages()
        _state.update { it.copy(transcriptEditSaving = false) }
        return TranscriptEditSaveResult(true, false, needRegenerate, app.getString(R.string.recording_detail_edit_saved))
    }

    fun updateTitle(title: String) {
        _state.update { it.copy(titleUpdating = true) }
        viewModelScope.launch {
            val result = call { repository.updateTitle(recordId, title) }
            val ok = result?.isBridgeSuccess() == true
            // The detail is refetched before the toast is set, so the new title is in state when
            // the success message appears.
            if (ok) fetchDetailInternal()
            _state.update {
                it.copy(
                    titleUpdating = false,
                    toastMessage = app.getString(
                        if (ok) R.string.recording_detail_edit_title_success else R.string.recording_detail_edit_title_failed
                    ),
                )
            }
        }
    }

    // Returns false both when the request fails and when it throws.
    suspend fun deleteRecording(): Boolean = call { repository.deleteRecording(recordId) }?.isBridgeSuccess() == true

    fun openH5TemplatePicker() {
        // Does nothing when neither the summary nor the detail carries a non-blank h5DslResultId.
        val code = h5DslResultCode(state.value) ?: return
        // The picker shows at once in its loading state; the previous template lists stay until
        // the response arrives.
        _state.update { it.copy(h5TemplatePicker = it.h5TemplatePicker.copy(visible = true, loading = true, errorMessage = null)) }
        viewModelScope.launch {
            val result = call { repository.h5PageTemplates(code) }
            val templates = result?.entity
            _state.update {
                it.copy(
                    h5TemplatePicker = if (templates == null) {
                        it.h5TemplatePicker.copy(
                            loading = false,
                            errorMessage = result?.msg ?: app.getString(R.string.recording_detail_template_load_failed),
                        )
                    } else {
                        it.h5TemplatePicker.copy(
                            code = code,
                            loading = false,
                            selectedPageId = templates.selectedPageId,
                            candidatePageId = templates.selectedPageId,
                            recommendedTemplates = templates.recommendedTemplates,
                            groups = templates.groups,
                        )
                    },
                )
            }
        }
    }

    fun dismissH5TemplatePicker() {
        _state.update { it.copy(h5TemplatePicker = it.h5TemplatePicker.copy(visible = false)) }
    }

    fun selectH5TemplateGroup(key: String) {
        _state.update { it.copy(h5TemplatePicker = it.h5TemplatePicker.copy(activeGroupKey = key)) }
    }

    fun selectH5Template(pageId: Long) {
        // Only the candidate changes; selectedPageId stays as it was until a regeneration
        // succeeds.
        _state.update { it.copy(h5TemplatePicker = it.h5TemplatePicker.copy(candidatePageId = pageId)) }
    }

    /** Regenerates the summary with the chosen page template, then waits for it like a new one. */
    fun regenerateWithH5Template(pageId: Long) {
        // The regenerating flag blocks the picker while the request runs and is cleared on either
        // outcome.
        _state.update { it.copy(h5TemplatePicker = it.h5TemplatePicker.copy(regenerating = true)) }
        viewModelScope.launch {
            val result = call { repository.regenerateH5PageTemplate(recordId, pageId) }
            val ok = result?.isBridgeSuccess() == true
            _state.update {
                it.copy(
                    h5TemplatePicker = if (ok) {
                        resetH5TemplatePickerForRegeneration(it.h5TemplatePicker).copy(visible = false, selectedPageId = pageId)
                    } else {
                        it.h5TemplatePicker.copy(regenerating = false)
                    },
                    summaryProcessingGeneration = if (ok) it.summaryProcessingGeneration + 1 else it.summaryProcessingGeneration,
                    toastMessage = if (ok) {
                        app.getString(R.string.recording_detail_template_regenerate_submitted)
                    } else {
                        result?.bridgeMessage(app.getString(R.string.recording_detail_template_regenerate_failed))
                            ?: app.getString(R.string.recording_detail_template_regenerate_failed)
                    },
                )
            }
            if (ok) fetchSummaryInternal(recordId)
        }
    }

    fun openIndustryOccupationConfirmation() {
        _state.update {
            // The dialog opens in its loading state before the request is sent.
            it.copy(industryOccupationConfirmation = it.industryOccupationConfirmation.copy(visible = true, loading = true, errorMessage = null))
        }
        viewModelScope.launch {
            val result = call { repository.industryOccupationCandidates(recordId) }
            val entity = result?.entity
            _state.update {
                it.copy(
                    industryOccupationConfirmation = if (entity == null) {
                        it.industryOccupationConfirmation.copy(
                            loading = false,
                            errorMessage = app.getString(R.string.recording_detail_industry_candidate_load_failed),
                        )
                    } else {
                        val candidates = entity.items.dedupIndustryOccupationCandidatesForConfirmation()
                        it.industryOccupationConfirmation.copy(
                            loading = false,
                            industryName = candidates.firstNotNullOfOrNull { c -> c.industryName?.trim()?.takeIf(String::isNotEmpty) },
                            candidates = candidates,
                            selectedKey = candidates.firstOrNull()?.stableKey(),
                        )
                    },
                )
            }
        }
    }

    fun dismissIndustryOccupationConfirmation() {
        _state.update { it.copy(industryOccupationConfirmation = it.industryOccupationConfirmation.copy(visible = false)) }
    }

    fun selectIndustryOccupationCandidate(key: String) {
        _state.update { it.copy(industryOccupationConfirmation = it.industryOccupationConfirmation.copy(selectedKey = key)) }
    }

    fun confirmIndustryOccupation() {
        val candidate = state.value.industryOccupationConfirmation.selectedCandidate
        val industryId = candidate?.industryId
        val occupationId = candidate?.occupationId
        // Both ids are needed; without them a toast is shown and no request is sent.
        if (industryId == null || occupationId == null) {
            _state.update { it.copy(toastMessage = app.getString(R.string.recording_detail_industry_candidate_required)) }
            return
        }
        _state.update { it.copy(industryOccupationConfirmation = it.industryOccupationConfirmation.copy(submitting = true)) }
        viewModelScope.launch {
            val result = call {
                repository.selectIndustryOccupationCandidate(IndustryOccupationSelectionRequest(recordId, industryId, occupationId))
            }
            // Success needs a bridge success and an entity that is not explicitly false, so a null
            // entity counts as success. On failure the dialog stays open (visible = !ok), and on
            // success the detail is refetched.
            val ok = result?.isBridgeSuccess() == true && result.entity != false
            _state.update {
                it.copy(
                    industryOccupationConfirmation = it.industryOccupationConfirmation.copy(submitting = false, visible = !ok),
                    toastMessage = app.getString(
                        if (ok) R.string.recording_detail_industry_candidate_selected else R.string.recording_detail_industry_candidate_select_failed
                    ),
                )
            }
            if (ok) fetchDetailInternal()
        }
    }

    companion object {
        /** Intent extras of [RecordingDetailActivity.intent], read here through the saved state. */
        const val EXTRA_RECORD_ID = "record_id"
        const val EXTRA_FROM_RECORDING_END = "from_recording_end"
        const val EXTRA_IS_SAMPLE_OR_GUIDE = "is_sample_or_guide"
        const val EXTRA_LOADING_VISIBLE = "loading_visible"
        const val EXTRA_LOGIN_PROMPT_VISIBLE = "login_prompt_visible"
        const val EXTRA_PRESELECT_GENERATE_TOOL = "preselect_generate_tool"
        const val EXTRA_OPEN_GENERATE_TAB = "open_generate_tab"
        const val EXTRA_LOCAL_TITLE = "local_title"
        const val EXTRA_DEFAULT_TAB = "default_tab"
        const val EXTRA_LOCAL_COMPLETED_AT_EPOCH_MS = "local_completed_at_epoch_ms"
        const val EXTRA_LOCAL_DURATION_SECONDS = "local_duration_seconds"
        const val EXTRA_LOCAL_AUDIO_FILE_PATH = "local_audio_file_path"
        const val EXTRA_RETURN_TO_MAIN_TAB_INDEX = "return_to_main_tab_index"
        const val EXTRA_COMPLETED_JUST_NOW = "completed_just_now"

        /**
         * Statuses are compared after trimming and uppercasing in Locale.US. A null status maps to
         * an empty string, which matches none of these sets.
         */
        private val SUCCEEDED_STATUSES = setOf("SUCCEEDED", "SUCCESS", "DONE", "COMPLETE", "COMPLETED")
        private val FAILED_STATUSES = setOf("FAILED", "FAIL", "ERROR")
        private val ACTIVE_STATUSES = setOf("PENDING", "PROCESSING", "RUNNING", "GENERATING", "QUEUED")

        private fun status(value: String?): String = value?.trim()?.uppercase(Locale.US).orEmpty()

        fun summaryStatusSucceeded(status: String?): Boolean = status(status) in SUCCEEDED_STATUSES

        fun summaryStatusFailed(status: String?): Boolean = status(status) in FAILED_STATUSES

        /**
         * Needs a non-blank summaryUrl in addition to a succeeded status.
         */
        fun summarySucceededWithUrl(summary: RecordsSummary?): Boolean =
            summary != null && summaryStatusSucceeded(summary.summaryStatus) && !summary.summaryUrl.isNullOrBlank()

        /** The page the summary WebView shows: the summary's own URL, else the detail's. */
        fun summaryWebSourceUrl(state: RecordingDetailUiState): String? =
            listOf(state.summaryEntity?.summaryUrl, state.detail?.summaryUrl)
                .firstNotNullOfOrNull { url -> url?.trim()?.takeIf { it.startsWith("http", ignoreCase = true) } }

        /**
         * Prefers the summary entity's id over the detail's, skips blank ids and returns the
         * trimmed value.
         */
        fun h5DslResultCode(state: RecordingDetailUiState): String? =
            listOf(state.summaryEntity?.h5DslResultId, state.detail?.h5DslResultId)
                .firstNotNullOfOrNull { code -> code?.trim()?.takeIf { it.isNotEmpty() } }

        /**
         * True when at least one segment has non-blank content.
         */
        fun hasDisplayableTranscriptBody(state: RecordingDetailUiState): Boolean =
            state.transcriptSegments.any { !it.content.isNullOrBlank() }

        /**
         * The state's own transcript status is preferred over the detail's. Only succeeded
         * statuses count as complete, so a failed transcript keeps transcriptActive true during
         * polling.
         */
        fun transcriptComplete(state: RecordingDetailUiState): Boolean =
            status(state.transcriptStatus ?: state.detail?.transcriptStatus) in SUCCEEDED_STATUSES

        /**
         * The status comes from the summary entity, else from the detail; a null or unrecognised
         * status counts as active.
         */
        internal fun summaryActive(state: RecordingDetailUiState): Boolean {
            val summaryStatus = state.summaryEntity?.summaryStatus ?: state.detail?.summaryStatus
            return !summaryStatusSucceeded(summaryStatus) && !summaryStatusFailed(summaryStatus)
        }

        /** m:ss below an hour, h:mm:ss from then on. */
        fun formatSegmentClock(ms: Int): String {
            // Negative times clamp to 0. For example, 3_725_000 ms is 3725 s and formats as
            // "1:02:05", while 65_000 ms formats as "01:05".
            val totalSeconds = (ms / 1000).coerceAtLeast(0)
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
        }

        /**
         * The open-generate flag wins over the default tab. A tab name matches enum names ignoring
         * case, and a missing or unknown name falls back to ORIGINAL.
         */
        private fun initialTab(handle: SavedStateHandle): RecordingDetailTab {
            if (handle.get<Boolean>(EXTRA_OPEN_GENERATE_TAB) == true) return RecordingDetailTab.GENERATE
            return handle.get<String>(EXTRA_DEFAULT_TAB)
                ?.let { name -> RecordingDetailTab.values().firstOrNull { it.name.equals(name, ignoreCase = true) } }
                ?: RecordingDetailTab.ORIGINAL
        }
    }
}
