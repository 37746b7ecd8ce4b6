/*
 * Backs the history list screen: it loads the first page of records for the current search text
 * and date range, optionally scoped to a business type or customer and enriched from an unscoped
 * call, and publishes everything through one HistoryUiState flow. Most intents, such as refresh,
 * search, date filter, push and reanalyze, end in refreshPage, where a generation counter lets
 * only the newest request write the list. File import copies the picked file into the cache,
 * creates a server record, uploads to a presigned target and submits it, showing a placeholder row
 * whose id may be swapped for the one the server returns. Records that are processing get an
 * estimated progress bar from anchors kept in plain maps, refreshed by a 500 ms ticker and a 5 s
 * silent poll that stop on their own once nothing is running. Guests without a stored login get a
 * temporary access token before catalog and import calls, with one forced-refresh retry when the
 * server rejects it.
 */
package com.bean.client.history.ui

import android.app.Application
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.SystemClock
import android.provider.OpenableColumns
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.data.remote.dto.DeleteAudioRecordRequestDto
import com.bean.client.data.remote.dto.RecordCreateResponseDto
import com.bean.client.data.remote.dto.RecordImportInitRequestDto
import com.bean.client.data.remote.dto.RecordImportSubmitRequestDto
import com.bean.client.data.remote.dto.RecordsPageEntityDto
import com.bean.client.data.remote.dto.RecordsPageItemDto
import com.bean.client.data.remote.dto.RecordsPageRequestDto
import com.bean.client.data.remote.dto.RecordsPageResponse
import com.bean.client.data.remote.dto.StoragePresignDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.history.R
import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import com.bean.client.records.domain.RecordingCatalogPort
import com.bean.client.records.list.HomeMapper
import com.bean.client.records.list.HomeRecordRow
import com.bean.client.records.list.RecordListItem
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.api.StoragePresign
import com.bean.client.upload.infra.WavFileInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Hilt builds this model; the SavedStateHandle supplies navigation arguments that are read once at
 * construction to switch business scoping on, and the API services and repositories are called
 * directly from coroutines in viewModelScope.
 */
@HiltViewModel
class HistoryViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val authApi: AuthApiService,
    internal val recordsApi: RecordsApiService,
    private val sessionRepository: SessionRepository,
    private val recordingCatalogPort: RecordingCatalogPort,
    private val recordingUploadRepository: RecordingUploadRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "HistoryViewModel"
        /**
         * Only page 1 is ever requested, so at most this many server records are listed on this
         * screen.
         */
        private const val PAGE_SIZE = 50
        /**
         * Delay between the last search-text change and the debounced catalog request.
         */
        private const val SEARCH_DEBOUNCE_MS = 350L
        private const val SUCCESS_CODE = "10000"
        private const val HTTP_OK_CODE = "200"
        private const val DEFAULT_IMPORTED_FILE_NAME = "imported_recording"
        private const val DEFAULT_IMPORT_SESSION_TYPE_ID = 1
        private const val APP_CONVERSATION_STATUS_GENERATING = "generating"
        private const val APP_CONVERSATION_STATUS_PARSE_FAILED = "parse_failed"
        private const val APP_CONVERSATION_STATUS_GENERATING_TEXT = "正在生成中"
        private const val IMPORT_FILE_COPY_BUFFER_BYTES = 128 * 1024
        private const val IMPORT_DURATION_TOO_LONG = "duration_exceeds_limit"
        private const val IMPORT_DURATION_UNAVAILABLE = "duration_unavailable"
        private const val DISPLAY_STATUS_UPLOADING = "UPLOADING"
        private const val DISPLAY_STATUS_PARSING = "PARSING"
        private const val DISPLAY_STATUS_GENERATING = "GENERATING"
        private const val DISPLAY_STATUS_FAILED = "FAILED"
        private const val SOURCE_TERMINAL_IMPORT = "IMPORT"
        /**
         * Fallback estimate when neither the row nor an earlier anchor gives a duration; the next
         * constant is the same value in seconds, written into optimistic rows.
         */
        private const val DEFAULT_PROGRESS_ESTIMATE_MS = 180_000L
        private const val DEFAULT_PROGRESS_ESTIMATE_SECONDS = 180L
        /**
         * Lower bound for an estimated bar, so a record that has just started still shows a
         * visible sliver instead of an empty track.
         */
        private const val MIN_TIMED_PROGRESS = 0.04f
        private const val PROGRESS_WAITING_CAP = 0.99f
        private const val PROGRESS_TICK_MS = 500L
        private const val PROGRESS_COMPLETE_HOLD_MS = 450L
        private const val PROCESSING_POLL_INTERVAL_MS = 5_000L
        /**
         * The estimated bar tops out at 99 percent (0.99); only a record that reaches the
         * completed label is drawn at 1.0.
         */
        private const val PROCESSING_PROGRESS_MAX = 99
        /**
         * How long a just-finished record keeps its full bar before its entry is dropped from the
         * snapshot.
         */
        private const val PROGRESS_COMPLETE_HIDE_DELAY_MS = 450L
        /**
         * Period of the silent catalog refresh that runs while any record has a running anchor;
         * the next constant is the period of the local ticker, which only recomputes estimates.
         */
        private const val PROCESSING_PROGRESS_POLL_MS = 5_000L
        private const val PROCESSING_PROGRESS_TICK_MS = 500L
        /**
         * Lower-case extensions checked by importKind before any content type; a listed audio
         * extension classifies the file as audio even if the provider reports another type.
         */
        private val SUPPORTED_AUDIO_EXTENSIONS =
            setOf("mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "amr", "mp4")
        private val SUPPORTED_DOCUMENT_EXTENSIONS = setOf("txt", "md", "doc", "docx")
        /**
         * These extensions are still classified as documents, so such files take the document
         * branch of the import, without a duration check, instead of falling through to audio.
         */
        private val UNSUPPORTED_DOCUMENT_EXTENSIONS = setOf(
            "pdf", "ppt", "pptx", "xls", "xlsx", "csv", "html", "htm", "png", "jpg", "jpeg", "webp"
        )
    }

    /**
     * Only an explicit true argument enables scoping; a missing key or false leaves all scoped
     * fields null and keeps the plain records endpoint.
     */
    private val businessScopeEnabled: Boolean =
        savedStateHandle.get<Boolean>("history_enable_business_scope") == true
    /**
     * Enrichment needs both flags; with scoping off this stays false whatever the second argument
     * says.
     */
    private val enrichBusinessScopeWithConversationFields: Boolean =
        businessScopeEnabled &&
            savedStateHandle.get<Boolean>("history_enrich_business_scope_with_conversation_fields") == true
    /**
     * Trimmed; a blank or missing value becomes null, so it counts as no scope key in
     * fetchRecordsPage.
     */
    private val recordBizType: String? = if (businessScopeEnabled) {
        savedStateHandle.get<String>("history_record_biz_type")?.trim()?.takeIf { it.isNotEmpty() }
    } else {
        null
    }
    /**
     * Zero or negative ids are treated as absent, the same as a missing argument.
     */
    private val customerId: Long? = if (businessScopeEnabled) {
        savedStateHandle.get<Long>("history_customer_id")?.takeIf { it > 0L }
    } else {
        null
    }

    /**
     * All writers go through update, so each change is applied to the latest snapshot rather than
     * to a stale copy.
     */
    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    /**
     * Record id to the anchor of its estimated progress, kept only for records that are running
     * and still listed; insertion order keeps the published snapshot order stable.
     */
    private val timedProgressAnchorsByRecordId: MutableMap<String, TimedProgressAnchor> = LinkedHashMap()
    /**
     * Record id to the elapsedRealtime deadline until which a just-completed record is drawn at
     * 1.0.
     */
    private val completingProgressUntilMs: MutableMap<String, Long> = LinkedHashMap()
    /**
     * Ids with a reanalyze request in flight; an id is added before the coroutine starts and
     * removed in its finally block.
     */
    private val reanalyzingRecordIds: MutableSet<String> = LinkedHashSet()

    /**
     * Pending debounced search; most refresh intents cancel it so a delayed search cannot start
     * after them.
     */
    private var searchRefreshJob: Job? = null
    /**
     * Incremented at the start of every refreshPage; a response is applied only if no newer
     * refresh has started since.
     */
    private var catalogRefreshGeneration: Long = 0L
    /**
     * The poll runs while any anchor exists; the ticker below runs while any anchor or completion
     * hold exists.
     */
    private var processingPollJob: Job? = null
    private var progressTickerJob: Job? = null
    /**
     * Monotonic source for reveal request ids, so each request differs from the previous one and
     * from 0, which the UI state uses for none.
     */
    private var revealLatestRecordRequestSequence: Long = 0L
    /**
     * False until the first token emission, so the token present at start-up is only recorded and
     * does not trigger a second load next to the one started in init.
     */
    internal var hasObservedLoginSession: Boolean = false
    internal var observedLoginToken: String? = null

    init {
        // 监听登录令牌变化，新会话生效后重新拉取列表
        viewModelScope.launch {
            // Example: emissions null, then "t1": null is only recorded, and "t1" is non-blank and
            // differs, so the list reloads with a reveal request. A later null records the logout
            // without reloading, so signing in again, even with "t1", reloads once more.
            sessionRepository.accessTokenFlow
                .distinctUntilChanged()
                .collectLatest { token ->
                    val isLoggedIn = !token.isNullOrBlank()
                    if (hasObservedLoginSession && isLoggedIn && token != observedLoginToken) {
                        refreshAfterLogin()
                    }
                    hasObservedLoginSession = true
                    observedLoginToken = token
                }
        }
        // Initial load; it runs alongside the token collector above.
        refresh()
    }

    override fun onCleared() {
        progressTickerJob?.cancel()
        processingPollJob?.cancel()
        searchRefreshJob?.cancel()
        super.onCleared()
    }

    /**
     * Shows the spinner, surfaces errors, and asks the UI to scroll to the newest row once the
     * reloaded list has any rows.
     */
    internal fun refreshAfterLogin() {
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                showLoading = true,
                exposeErrors = true,
                reason = "history_auth_session_activated",
                revealLatestRecord = true
            )
        }
    }

    // ----- intents -----

    /**
     * 输入框变更：防抖后再刷新，避免每字都打列表接口。
     */
    fun setSearchQuery(query: String) {
        // The query is stored trimmed, so adding or removing only surrounding spaces, such as "abc
        // " after "abc", neither changes state nor schedules a request.
        val trimmed = query.trim()
        if (_state.value.searchQuery == trimmed) return
        _state.update { it.copy(searchQuery = trimmed) }
        scheduleSearchRefresh()
    }

    /**
     * 提交搜索：立即刷新，不等待防抖。
     */
    fun submitSearchQuery(query: String) {
        // Unlike setSearchQuery, this refreshes even when the text is unchanged; it is silent, so
        // neither the spinner nor an error message appears.
        val trimmed = query.trim()
        searchRefreshJob?.cancel()
        if (_state.value.searchQuery != trimmed) {
            _state.update { it.copy(searchQuery = trimmed) }
        }
        viewModelScope.launch {
            refreshPage(
                showLoading = false,
                exposeErrors = false,
                reason = "history_search_submit"
            )
        }
    }

    /**
     * Local only: no request is made. Out-of-range values are clamped, for example 7 becomes 3 and
     * -1 becomes 0.
     */
    fun setFilterIndex(index: Int) {
        _state.update { it.copy(filterIndex = index.coerceIn(0, 3)) }
    }

    /**
     * Choosing the current range again is ignored; a new range reloads with the spinner and errors
     * shown, and refreshPage reads the range from state after this update.
     */
    fun setDateRange(dateRange: HistoryDateRange) {
        if (_state.value.selectedDateRange == dateRange) return
        searchRefreshJob?.cancel()
        _state.update { it.copy(selectedDateRange = dateRange) }
        viewModelScope.launch {
            refreshPage(
                showLoading = true,
                exposeErrors = true,
                reason = "history_date_filter"
            )
        }
    }

    fun refresh() {
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                showLoading = true,
                exposeErrors = true,
                reason = "history_refresh"
            )
        }
    }

    /**
     * 刷新列表并定位到最新一条记录。
     */
    fun refreshAndRevealLatestRecord() {
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                showLoading = true,
                exposeErrors = true,
                reason = "history_refresh_reveal_latest",
                revealLatestRecord = true
            )
        }
    }

    /**
     * manualRefresh sets manualRefreshLoading as well as loading, so the UI can tell a pull from
     * other loads; both flags are cleared when the page or its error is applied.
     */
    fun refreshFromUserPull() {
        // A manual pull supersedes any pending search-triggered refresh.
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                showLoading = true,
                exposeErrors = true,
                reason = "history_pull_refresh",
                manualRefresh = true,
            )
        }
    }

    /**
     * Does not cancel a pending debounced search. PushRefreshHandler receives this model, the
     * pushed record id and the reveal flag, and runs in viewModelScope.
     */
    fun refreshFromPush(recordId: String?, revealLatestRecord: Boolean = false) {
        viewModelScope.launch {
            PushRefreshHandler(this@HistoryViewModel, recordId, revealLatestRecord)()
        }
    }

    /**
     * analyticsValue is sent as import_kind with the confirm event.
     */
    private enum class ImportKind(val analyticsValue: String) {
        AUDIO("audio"),
        DOCUMENT("document")
    }

    /**
     * Steps run in order inside one coroutine: cache copy, name and kind detection, duration check
     * for audio, analytics, identity, server init, placeholder row, upload and submit, id swap,
     * cleanup and success state. Every failure routed through fail removes the cached copy, marks
     * the placeholder row failed once a record id is known, and reports
     * HistoryImportResult.Failed. onResult is invoked at most once, with either Succeeded or
     * Failed.
     */
    fun importRecordingFile(
        uri: Uri,
        onResult: ((HistoryImportResult) -> Unit)? = null,
        importContext: HistoryImportContext,
    ) {
        val state = _state.value
        // The busy flag is set inside the coroutine below; while an earlier import is running the
        // caller still receives Failed with the busy message and nothing else happens.
        if (state.importingAudio) {
            val message = appContext.getString(R.string.history_wav_import_busy)
            _state.update { it.copy(statusMessage = message) }
            onResult?.invoke(HistoryImportResult.Failed(message))
            return
        }
        viewModelScope.launch {
            // Millisecond timestamp that ties the MeetingTrace and analytics events of this import
            // together.
            val traceId = "trace_android_import_${System.currentTimeMillis()}"
            _state.update {
                it.copy(
                    importingAudio = true,
                    statusMessage = appContext.getString(R.string.history_wav_import_started)
                )
            }
            // Local helper so every exit shares onResult; recordId is passed only once the server
            // has created a record, and importedFile only once the copy exists.
            fun fail(throwable: Throwable, recordId: String? = null, importedFile: File? = null) {
                handleImportFailure(
                    throwable = throwable,
                    createdRecordId = recordId,
                    localFile = importedFile,
                    onResult = onResult,
                )
            }

            // A failed copy leaves no file behind, because copyImportedFileToCache deletes its
            // partial target itself, so fail gets neither a file nor a record id.
            val importedFile = runCatching {
                withContext(Dispatchers.IO) {
                    copyImportedFileToCache(uri)
                }
            }.getOrElse { throwable -> return@launch fail(throwable) }
            // The provider's display name wins; otherwise the cached name with its stamp prefix
            // removed is used. That cached name has already had every character other than
            // letters, digits, dot, underscore and dash replaced, so the fallback can differ from
            // the name the user saw.
            val queriedName = queryDisplayName(uri)?.trim()?.takeIf(String::isNotEmpty)
                ?: removeTimestampPrefix(importedFile.name)
            val sourceContentType = appContext.contentResolver.getType(uri)
            val importKind = importKind(importedFile, sourceContentType)
            // Runs for documents too, but the result only gates audio; for a document it is still
            // reported in analytics.
            val durationSeconds = withContext(Dispatchers.IO) {
                ImportedDurationParser(this@HistoryViewModel, importedFile, uri)()
            }
            trackImportFileSelected(traceId, uri, importedFile, durationSeconds)
            // Only audio is validated. The VALID branch uses !!, so it relies on the policy
            // returning VALID only for a non-null duration.
            val durationSecondsInt = if (importKind == ImportKind.AUDIO) {
                when (HistoryImportDurationPolicy.validate(durationSeconds)) {
                    HistoryImportDurationValidation.MISSING -> {
                        runCatching { importedFile.delete() }
                        // The exception texts must match the reason strings handled in
                        // handleImportFailure, which turns them into the dedicated duration
                        // messages instead of the generic failure text.
                        return@launch fail(IllegalArgumentException("duration_unavailable"), importedFile = importedFile)
                    }
                    HistoryImportDurationValidation.TOO_LONG -> {
                        runCatching { importedFile.delete() }
                        return@launch fail(IllegalArgumentException("duration_exceeds_limit"), importedFile = importedFile)
                    }
                    HistoryImportDurationValidation.VALID -> durationSeconds!!.toInt()
                }
            } else {
                null
            }
            BeanAnalytics.track(
                if (importKind == ImportKind.AUDIO) "audio_import_file_selected" else "doc_import_file_selected",
                importAnalyticsProperties(importedFile, durationSeconds) + mapOf("source" to "history_import", "trace_id" to traceId)
            )
            BeanAnalytics.track(
                "audio_import_confirm_tapped",
                importAnalyticsProperties(importedFile, durationSeconds) + mapOf("source" to "history_import", "import_kind" to importKind.analyticsValue)
            )

            // The resulting flag later picks the success message, is passed to the init and
            // transcription steps, and decides through the policy whether the catalog reloads.
            val authenticated = runCatching {
                withContext(Dispatchers.IO) {
                    ImportAuthenticationCheck(this@HistoryViewModel)()
                }
            }.getOrElse { throwable -> return@launch fail(throwable, importedFile = importedFile) }
            // Start of the init request, used for latency on both the success and the failure
            // trace.
            val initStartedAtMs = System.currentTimeMillis()
            val importSession = runCatching {
                withContext(Dispatchers.IO) {
                    ImportSessionInitializer(
                        model = this@HistoryViewModel,
                        importedFile = importedFile,
                        originalFileName = queriedName,
                        sourceContentType = sourceContentType.orEmpty(),
                        importTraceId = traceId,
                        authenticatedImport = authenticated,
                        importContext = importContext,
                    )()
                }
            }.getOrElse { throwable ->
                trackImportInitFailed(traceId, initStartedAtMs, throwable)
                return@launch fail(throwable, importedFile = importedFile)
            }
            // The placeholder row appears only after init, so it carries the upload record id; its
            // upload-progress entry makes refreshPage keep the row until the server page lists
            // that id.
            upsertImportedUploadItem(importSession.recordId, queriedName, importedFile, durationSecondsInt)
            // Links the upload record id to the trace; the canonical id is linked again once it is
            // known.
            MeetingTrace.rememberImportRecord(importSession.recordId, traceId)
            if (importKind == ImportKind.AUDIO) {
                BeanAnalytics.track(
                    "audio_import_prepared",
                    importAnalyticsProperties(importedFile, durationSeconds) + mapOf(
                        "source" to "history_import",
                        "record_id" to importSession.recordId,
                        "session_type_id" to importSession.sessionTypeId
                    )
                )
            }
            MeetingTrace.track(MeetingTraceEvent(
                eventName = "import_init_succeeded",
                traceId = traceId,
                recordId = importSession.recordId,
                sourceType = "IMPORT_TRANSCRIPT",
                triggerSource = "IMPORT",
                stage = "UPLOAD",
                status = "ACCEPTED",
                attrs = mapOf("request_latency_ms" to (System.currentTimeMillis() - initStartedAtMs).coerceAtLeast(0L)),
            ))
            _state.update {
                it.copy(statusMessage = appContext.getString(R.string.history_wav_import_uploading))
            }

            // The returned id is treated as canonical and may differ from importSession.recordId;
            // on failure the upload id is passed so the placeholder row is marked failed.
            val canonicalRecordId = runCatching {
                withContext(Dispatchers.IO) {
                    ImportRecordingTranscription(
                        model = this@HistoryViewModel,
                        session = importSession,
                        file = importedFile,
                        sourceContentType = sourceContentType.orEmpty(),
                        durationSeconds = durationSecondsInt,
                        authenticatedImport = authenticated,
                    )()
                }
            }.getOrElse { throwable ->
                return@launch fail(throwable, recordId = importSession.recordId, importedFile = importedFile)
            }

            // Must come before markImportedUploadParsing, which finds the row by the new id;
            // nothing changes when both ids are equal.
            replaceImportedUploadRecordId(importSession.recordId, canonicalRecordId)
            MeetingTrace.rememberImportRecord(canonicalRecordId, traceId)

            RecordingDiagnosticLogger.i(
                "HistoryViewModel",
                "event=history_imported_file_submitted recordId=${canonicalRecordId.takeLast(8)} uploadSessionId=${importSession.recordId.takeLast(8)} file=${importedFile.name}"
            )
            // The cached copy is no longer needed once the submission was accepted.
            runCatching { importedFile.delete() }
            markImportedUploadParsing(canonicalRecordId)
            _state.update {
                it.copy(
                    importingAudio = false,
                    statusMessage = appContext.getString(
                        if (authenticated) {
                            R.string.history_wav_import_submitted
                        } else {
                            R.string.history_wav_import_submitted_guest
                        }
                    )
                )
            }
            // The caller hears of success before the optional catalog reload starts.
            onResult?.invoke(HistoryImportResult.Succeeded(canonicalRecordId))
            // When the policy allows it, the reload also requests a scroll to the newest row.
            if (HistoryImportIdentityPolicy.refreshCatalogAfterImport(authenticated)) {
                refreshAndRevealLatestRecord()
            }
        }
    }

    /**
     * Decided by HistoryImportIdentityPolicy from whether a login token is stored.
     */
    suspend fun shouldOpenLoginAfterImportFileSelected(): Boolean =
        HistoryImportIdentityPolicy.shouldOpenLoginAfterFileSelected(sessionRepository.hasStoredToken())

    /**
     * Clears the one-shot import message after the UI has shown it.
     */
    fun consumeImportStatusMessage() {
        _state.update { it.copy(importStatusMessage = null) }
    }

    /**
     * Clears the one-shot status message, which import progress, delete results and the busy
     * notice all use.
     */
    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    // Clears the reveal request only if it is still the one the UI handled.
    fun consumeRevealLatestRecordRequest(requestId: Long) {
        // Example: the UI handled request 3 while a newer refresh already set 4; consuming 3
        // leaves 4 in place, so the second scroll still happens.
        _state.update { state ->
            if (state.revealLatestRecordRequestId == requestId) {
                state.copy(revealLatestRecordRequestId = 0L)
            } else {
                state
            }
        }
    }

    // Reloads the history records page, applies the result to the UI state and reports failures.
    internal suspend fun refreshPage(
        showLoading: Boolean,
        exposeErrors: Boolean,
        reason: String? = null,
        manualRefresh: Boolean = false,
        revealLatestRecord: Boolean = false,
    ) {
        // Example: a pull refresh takes generation 5, then a search takes 6; when the pull's
        // response arrives it sees 6 and returns without touching the list, so the older result
        // never overwrites the newer one.
        val refreshGeneration = catalogRefreshGeneration + 1L
        catalogRefreshGeneration = refreshGeneration
        // Silent refreshes leave the loading flags and any shown error as they are; only visible
        // refreshes set the spinner and clear the error first.
        if (showLoading) {
            _state.update { current ->
                current.copy(
                    loading = true,
                    manualRefreshLoading = manualRefresh,
                    errorMessage = null,
                )
            }
        }
        try {
            // A blank query is sent as no keyword, and only then are sample items read from the
            // response.
            val query = _state.value.searchQuery.ifBlank { null }
            // Throws TemporaryTokenRejectedException when a guest token cannot be issued; the
            // first catch below handles it.
            val hasRecordsPageIdentity = prepareRecordsPageIdentity(
                forceTemporaryTokenRefresh = false,
                reason = "history_catalog",
            )
            val dateRange = _state.value.selectedDateRange
            var response = fetchRecordsPage(query, dateRange)
            // At most one retry: a forced temporary token is fetched and the same query and range
            // are requested again; a second rejection goes to the business-error path.
            if (HistoryTemporaryTokenPolicy.shouldRetryRecordsPageWithTemporaryToken(
                    responseCode = response.code,
                    hasStoredLoginSession = hasRecordsPageIdentity,
                )
            ) {
                val diagnostic = HistoryTemporaryTokenPolicy.recordsPageDiagnostic(response)
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=history_records_page_guest_auth_retry reason=$reason response=$diagnostic",
                )
                prepareRecordsPageIdentity(
                    forceTemporaryTokenRefresh = true,
                    reason = "history_catalog_retry",
                )
                response = fetchRecordsPage(query, dateRange)
            }
            // Rejected responses go to handleRecordsPageBusinessError, which does its own
            // generation check before touching state.
            val success = isRecordsPageSuccess(response)
            if (!success) {
                val hasStoredLoginSession = sessionRepository.hasStoredToken()
                handleRecordsPageBusinessError(
                    res = response,
                    exposeErrors = exposeErrors,
                    hasStoredLoginSession = hasStoredLoginSession,
                    reason = reason,
                    refreshGeneration = refreshGeneration,
                )
                return
            }
            // A newer refresh has started; drop this result.
            if (refreshGeneration != catalogRefreshGeneration) return
            val entity = response.entity
            val mainItems = (entity?.items ?: emptyList()).map { it.toDomain() }
            val samples = if (query.isNullOrBlank()) {
                (entity?.samples() ?: emptyList()).map { it.toDomain() }
            } else {
                emptyList()
            }
            // Example: row r1 is uploading locally and the server page lacks it, so the list
            // becomes r1 followed by the server rows; once the page contains r1, the local copy is
            // dropped and the server row is used. Rows without an upload-progress entry are always
            // replaced by the page.
            _state.update { current ->
                val mainRecordIds = mainItems.mapNotNull { it.recordId }.toSet()
                // Keep items still uploading that the server page does not contain yet.
                val pendingUploadItems = current.items.filter { item ->
                    val recordId = item.recordId.orEmpty()
                    recordId in current.uploadProgressByRecordId && recordId !in mainRecordIds
                }
                current.copy(
                    loading = if (showLoading) false else current.loading,
                    manualRefreshLoading = if (showLoading) false else current.manualRefreshLoading,
                    errorMessage = null,
                    items = pendingUploadItems + mainItems,
                    sampleItems = samples,
                    revealLatestRecordRequestId = if (revealLatestRecord && (pendingUploadItems.isNotEmpty() || mainItems.isNotEmpty())) {
                        // A new reveal request is issued only when revealing was asked for and the
                        // merged list is not empty; otherwise any pending request stays.
                        nextRevealLatestRecordRequestId()
                    } else {
                        current.revealLatestRecordRequestId
                    },
                )
            }
            // Runs after every applied page, so anchors follow the server statuses and the ticker
            // and poll start or stop to match.
            syncTimedProgressWithCurrentItems()
        } catch (e: TemporaryTokenRejectedException) {
            // A guest token failure: when the policy suppresses it the list is emptied without an
            // error; otherwise the exception's message or a fixed fallback text is shown.
            if (refreshGeneration != catalogRefreshGeneration) return
            if (exposeErrors) {
                val hasStoredLoginSession = sessionRepository.hasStoredToken()
                if (HistoryTemporaryTokenPolicy.shouldSuppressGuestLoginRequiredError(
                        responseCode = e.code,
                        hasStoredLoginSession = hasStoredLoginSession,
                    )
                ) {
                    _state.update { current ->
                        current.copy(
                            loading = false,
                            manualRefreshLoading = false,
                            errorMessage = null,
                            items = emptyList(),
                            sampleItems = emptyList(),
                        )
                    }
                } else {
                    _state.update { current ->
                        current.copy(loading = false, manualRefreshLoading = false, errorMessage = e.message?.takeIf { msg -> msg.isNotBlank() } ?: "加载失败")
                    }
                }
            }
        } catch (e: Exception) {
            // Other failures are logged with the HTTP error body when there is one; state changes
            // only for refreshes that expose errors, and the rows already listed are kept.
            if (refreshGeneration != catalogRefreshGeneration) return
            RecordingDiagnosticLogger.e(
                TAG,
                "event=history_records_page_exception reason=$reason message=${e.message.orEmpty()} response=${httpErrorBodyDiagnostic(e)}",
                e,
            )
            if (exposeErrors) {
                _state.update { current ->
                    current.copy(
                        loading = false,
                        manualRefreshLoading = false,
                        errorMessage = NetworkErrorMessages.forThrowable(appContext, e),
                    )
                }
            }
        }
    }

    /**
     * Uses the stored login token when there is one, otherwise makes sure a temporary access token exists.
     * Returns whether a stored login session was found.
     */
    private suspend fun prepareRecordsPageIdentity(forceTemporaryTokenRefresh: Boolean, reason: String): Boolean {
        // A stored login always wins, so forceTemporaryTokenRefresh has no effect for signed-in
        // users.
        val hasStoredLoginSession = sessionRepository.hasStoredToken()
        if (hasStoredLoginSession) {
            sessionRepository.hydrateAuthTokenFromDisk()
        } else {
            ensureTemporaryAccessTokenIfNeeded(reason, forceTemporaryTokenRefresh)
        }
        return hasStoredLoginSession
    }

    private suspend fun fetchRecordsPage(keyword: String?, dateRange: HistoryDateRange): RecordsPageResponse {
        // First page of up to 50 records.
        val request = RecordsPageRequestDto(
            pageNum = 1,
            pageSize = PAGE_SIZE,
            recordBizType = recordBizType,
            customerId = customerId,
            keyword = keyword,
            startDate = dateRange.startDate(),
            endDate = dateRange.endDate()
        )
        // Read as not-enabled or (both keys null). Example: scoping on with a biz type and no
        // customer uses the scoped endpoint; scoping on with both keys null uses the plain one.
        val response = if (!businessScopeEnabled || recordBizType == null && customerId == null) {
            recordsApi.fetchRecordsPage(request)
        } else {
            recordsApi.fetchRecordsPageByBusinessScope(request)
        }
        // Enrichment is skipped when it is off, when no scope key is set, or when the scoped call
        // failed, so a failed scoped page is returned unchanged.
        if (!enrichBusinessScopeWithConversationFields || recordBizType == null && customerId == null ||
            !isRecordsPageSuccess(response)
        ) {
            return response
        }
        return enrichBusinessScopeResponse(request, response)
    }

    /**
     * The unscoped call reuses the same request; any exception, unsuccessful response or empty id
     * map returns the scoped page unchanged. Cancellation is rethrown so a cancelled refresh still
     * stops here.
     */
    private suspend fun enrichBusinessScopeResponse(
        request: RecordsPageRequestDto,
        scopedResponse: RecordsPageResponse
    ): RecordsPageResponse {
        val richResponse = try {
            recordsApi.fetchRecordsPage(request)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            return scopedResponse
        }
        if (!isRecordsPageSuccess(richResponse)) {
            return scopedResponse
        }

        val richEntity = richResponse.entity
        // Rich items are indexed by trimmed record id; items without an id are skipped, and for a
        // repeated id the last one wins.
        val richById = (richEntity?.items() ?: emptyList())
            .mapNotNull { item -> item.recordId?.trim()?.takeIf { it.isNotEmpty() }?.let { it to item } }
            .toMap()
        if (richById.isEmpty()) {
            return scopedResponse
        }

        // Items keep the scoped page's order and membership; only matching items are replaced
        // field by field.
        val scopedEntity = scopedResponse.entity ?: return scopedResponse
        val enrichedEntity = scopedEntity.enrich(richById)

        return scopedResponse.copy(entity = enrichedEntity)
    }

    /**
     * All five lists are enriched the same way, so a record shows the same fields wherever it is
     * listed.
     */
    private fun RecordsPageEntityDto.enrich(richById: Map<String, RecordsPageItemDto>) = copy(
        items = items?.map { it.enrich(richById) },
        records = records?.map { it.enrich(richById) },
        list = list?.map { it.enrich(richById) },
        guideItems = guideItems?.map { it.enrich(richById) },
        sampleItems = sampleItems?.map { it.enrich(richById) }
    )

    /**
     * Builds on the matching rich item, preferring its non-blank values; the business scope fields
     * of this item win over the rich item's.
     */
    private fun RecordsPageItemDto.enrich(richById: Map<String, RecordsPageItemDto>): RecordsPageItemDto {
        // Example: rich durationText "  " with scoped "12:00" gives "12:00"; rich " 10:00 " gives
        // "10:00". For recordBizType, customerId and canBindCustomer the scoped value is kept when
        // non-null. A scoped item with no id or no rich match is returned unchanged.
        val richItem = recordId?.trim()?.takeIf { it.isNotEmpty() }?.let { richById[it] } ?: return this
        return richItem.copy(
            recordId = richItem.recordId.orNonBlank(recordId),
            createdAtText = richItem.createdAtText.orNonBlank(createdAtText),
            participantText = richItem.participantText.orNonBlank(participantText),
            attendeeText = richItem.attendeeText.orNonBlank(attendeeText),
            attendeeNameList = richItem.attendeeNameList.orNonEmpty(attendeeNameList),
            attendeeNamesText = richItem.attendeeNamesText.orNonBlank(attendeeNamesText),
            durationText = richItem.durationText.orNonBlank(durationText),
            sourceText = richItem.sourceText.orNonBlank(sourceText),
            deliverableCountText = richItem.deliverableCountText.orNonBlank(deliverableCountText),
            tagList = richItem.tagList.orNonEmpty(tagList),
            sourceTerminal = richItem.sourceTerminal.orNonBlank(sourceTerminal),
            sourceType = richItem.sourceType.orNonBlank(sourceType),
            speakerCount = richItem.speakerCount ?: speakerCount,
            gmtCreated = richItem.gmtCreated.orNonBlank(gmtCreated),
            completedAt = richItem.completedAt.orNonBlank(completedAt),
            recordBizType = recordBizType ?: richItem.recordBizType,
            customerId = customerId ?: richItem.customerId,
            canBindCustomer = canBindCustomer ?: richItem.canBindCustomer
        )
    }

    /**
     * Only the receiver is trimmed; the fallback is returned as given. Example: " a " gives "a",
     * while "  " gives the fallback.
     */
    private fun String?.orNonBlank(fallback: String?): String? = this?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

    /**
     * A null or empty list yields the fallback.
     */
    private fun <T> List<T>?.orNonEmpty(fallback: List<T>?): List<T>? = this?.takeIf { it.isNotEmpty() } ?: fallback

    /**
     * Always logs the rejected response; state changes only if errors are exposed and this is
     * still the newest refresh. A suppressed guest login error clears the list without a message;
     * otherwise the server msg or a fixed fallback text is shown and the existing rows are kept.
     */
    private suspend fun handleRecordsPageBusinessError(
        res: RecordsPageResponse,
        exposeErrors: Boolean,
        hasStoredLoginSession: Boolean,
        reason: String?,
        refreshGeneration: Long
    ) {
        val refreshGenerationId =
            "event=history_records_page_rejected reason=$reason response=${HistoryTemporaryTokenPolicy.recordsPageDiagnostic(res)}"
        RecordingDiagnosticLogger.w("HistoryViewModel", refreshGenerationId)
        if (exposeErrors && refreshGeneration == catalogRefreshGeneration) {
            if (HistoryTemporaryTokenPolicy.shouldSuppressGuestLoginRequiredError(res.code, hasStoredLoginSession)) {
                _state.update {
                    it.copy(
                        loading = false,
                        manualRefreshLoading = false,
                        items = emptyList(),
                        sampleItems = emptyList(),
                        errorMessage = null
                    )
                }
            } else {
                _state.update {
                    it.copy(
                        loading = false,
                        manualRefreshLoading = false,
                        errorMessage = res.msg?.takeIf { msg -> msg.isNotBlank() } ?: "加载失败"
                    )
                }
            }
        }
    }

    /**
     * The start uses the elapsedRealtime clock, so a change of the wall clock does not make the
     * bar jump.
     */
    private data class TimedProgressAnchor(
        val startedAtElapsedMs: Long,
        val estimateDurationMs: Long
    )
    /**
     * Any one of the three signals is enough; codes are compared as exact strings.
     */
    private fun isRecordsPageSuccess(res: RecordsPageResponse): Boolean {
        return res.success == true || res.code == "10000" || res.code == "200"
    }

    /**
     * Reading errorBody consumes it; any failure while reading, like a non-HTTP error, yields "-".
     */
    private fun httpErrorBodyDiagnostic(throwable: Throwable): String {
        return runCatching {
            val httpException = throwable as? HttpException
            if (httpException == null) {
                "-"
            } else {
                HistoryTemporaryTokenPolicy.rawResponseDiagnostic(httpException.response()?.errorBody()?.string())
            }
        }.getOrDefault("-")
    }

    /**
     * Example: typing "a", "ab", "abc" less than 350 ms apart cancels the first two jobs; one
     * request runs 350 ms after "abc", reading the query from state at that moment.
     */
    private fun scheduleSearchRefresh() {
        searchRefreshJob?.cancel()
        searchRefreshJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            refreshPage(false, false, "history_search")
        }
    }

    /**
     * Called after list changes and from the ticker. Running listed records get a fresh anchor;
     * anchors of records that stopped become a 450 ms completion hold if the record now counts as
     * complete and vanish otherwise; entries for rows no longer listed are dropped, and expired
     * holds are removed. The resulting snapshot is published and the ticker and poll are adjusted.
     */
    private fun syncTimedProgressWithCurrentItems() {
        val nowElapsedMs = SystemClock.elapsedRealtime()
        val nowWallMs = System.currentTimeMillis()
        // Rows are keyed by trimmed id; rows with a blank id get no progress, and for duplicate
        // ids the last row wins.
        val itemsById = _state.value.items
            .mapNotNull { item -> (item.recordId?.trim() ?: "").takeIf { it.isNotEmpty() }?.let { it to item } }
            .toMap()
        val visibleIds = itemsById.keys
        val runningIds = itemsById.filterValues { item -> isProgressRunning(item) }.keys
        val completedIds = itemsById.filterValues { item -> isProgressComplete(item) }.keys

        runningIds.forEach { recordId ->
            val item = itemsById[recordId] ?: return@forEach
            // Recomputed on each call; passing the existing anchor keeps the start and estimate
            // when the row no longer provides them.
            timedProgressAnchorsByRecordId[recordId] = progressAnchorFor(
                item = item,
                nowElapsedMs = nowElapsedMs,
                nowWallMs = nowWallMs,
                existing = timedProgressAnchorsByRecordId[recordId]
            )
        }

        // Only records that had an anchor can get a completion hold, so a row that first appears
        // already complete shows no full bar.
        val stoppedIds = timedProgressAnchorsByRecordId.keys.filterNot { it in runningIds }
        stoppedIds.forEach { recordId ->
            timedProgressAnchorsByRecordId.remove(recordId)
            if (recordId in completedIds) {
                completingProgressUntilMs[recordId] = nowElapsedMs + PROGRESS_COMPLETE_HIDE_DELAY_MS
            } else {
                completingProgressUntilMs.remove(recordId)
            }
        }
        timedProgressAnchorsByRecordId.keys.retainAll(visibleIds)
        completingProgressUntilMs.keys.retainAll(visibleIds)
        // Example: a record completes at elapsed 10_000 ms, so its hold ends at 10_450; the tick
        // at about 10_500 removes it and the bar disappears.
        completingProgressUntilMs.entries.removeAll { it.value <= nowElapsedMs }

        val snapshot = buildTimedProgressSnapshot(nowElapsedMs)
        // Skips the emission when nothing changed, so the 500 ms ticker does not publish identical
        // state on every tick.
        _state.update { current ->
            if (current.timedProgressByRecordId == snapshot) current else current.copy(timedProgressByRecordId = snapshot)
        }
        updateProgressTicker()
        updateProcessingPoll(hasRunningProgress = runningIds.isNotEmpty())
    }

    /**
     * Example with a 180_000 ms estimate: after 90_000 ms the value is 0.99 × 0.5 = 0.495; after
     * 1_000 ms it is 0.0055, raised to 0.04; after 400_000 ms it is 2.2, held at 0.99.
     */
    private fun buildTimedProgressSnapshot(nowElapsedMs: Long): Map<String, Float> {
        if (timedProgressAnchorsByRecordId.isEmpty() && completingProgressUntilMs.isEmpty()) return emptyMap()
        val snapshot = linkedMapOf<String, Float>()
        timedProgressAnchorsByRecordId.forEach { (recordId, anchor) ->
            val elapsedMs = (nowElapsedMs - anchor.startedAtElapsedMs).coerceAtLeast(0L).toFloat()
            val estimatedProgress = (PROCESSING_PROGRESS_MAX / 100f) * (elapsedMs / anchor.estimateDurationMs.toFloat())
            snapshot[recordId] = estimatedProgress.coerceIn(MIN_TIMED_PROGRESS, PROCESSING_PROGRESS_MAX / 100f)
        }
        // Records that just finished are shown as complete until their hide delay runs out.
        completingProgressUntilMs.keys.forEach { recordId -> snapshot[recordId] = 1f }
        return snapshot
    }

    /**
     * When sync is called from inside the running ticker, the isActive check returns early, so
     * only one ticker exists. The loop re-checks both maps after each sync and ends once they are
     * empty.
     */
    private fun updateProgressTicker() {
        if (timedProgressAnchorsByRecordId.isEmpty() && completingProgressUntilMs.isEmpty()) {
            progressTickerJob?.cancel()
            progressTickerJob = null
            return
        }
        if (progressTickerJob?.isActive == true) return
        progressTickerJob = viewModelScope.launch {
            while (timedProgressAnchorsByRecordId.isNotEmpty() || completingProgressUntilMs.isNotEmpty()) {
                delay(PROCESSING_PROGRESS_TICK_MS)
                syncTimedProgressWithCurrentItems()
            }
        }
    }

    /**
     * Only running anchors keep the poll alive, not completion holds. Each cycle waits 5 s, checks
     * again, then runs a silent refreshPage whose sync may cancel this same job once nothing runs.
     */
    private fun updateProcessingPoll(hasRunningProgress: Boolean) {
        val active = processingPollJob
        if (!hasRunningProgress) {
            active?.cancel()
            processingPollJob = null
            return
        }
        if (active?.isActive == true) return
        processingPollJob = viewModelScope.launch {
            while (timedProgressAnchorsByRecordId.isNotEmpty()) {
                delay(PROCESSING_PROGRESS_POLL_MS)
                if (timedProgressAnchorsByRecordId.isNotEmpty()) {
                    refreshPage(false, false, "history_processing_poll")
                }
            }
        }
    }

    /**
     * A non-null progressVisible from the server decides; only when it is null does the document
     * status label decide, through a fixed comparison text.
     */
    private fun isProgressRunning(item: RecordListItem): Boolean {
        return item.progressVisible ?: (HomeMapper.documentStatusLabel(item.displayStatus) == "解析中")
    }

    /**
     * Checked only for records that had an anchor, to decide whether they get the completion hold.
     */
    private fun isProgressComplete(item: RecordListItem): Boolean {
        return HomeMapper.documentStatusLabel(item.displayStatus) == "已解析"
    }

    /**
     * Converts the row's wall-clock start into elapsedRealtime. Example: wall now 1_000_000, start
     * 940_000 and elapsed now 500_000 give 440_000, that is 60 s ago. A start in the future is
     * clamped to now; without a start, the existing anchor's start or now is used.
     */
    private fun progressAnchorFor(
        item: RecordListItem,
        nowElapsedMs: Long,
        nowWallMs: Long,
        existing: TimedProgressAnchor?
    ): TimedProgressAnchor {
        val startedAtMs = item.progressStartedAt?.takeIf { it > 0L }
        val startedAtElapsedMs = when {
            startedAtMs != null -> {
                val estimatedElapsedStart = nowElapsedMs - (nowWallMs - startedAtMs).coerceAtLeast(0L)
                estimatedElapsedStart.coerceAtMost(nowElapsedMs)
            }
            existing != null -> existing.startedAtElapsedMs
            else -> nowElapsedMs
        }
        // Seconds are capped before multiplying so the millisecond value cannot overflow Long;
        // without a positive estimate the existing one or the 180 s default applies.
        val estimateDurationMs = item.progressEstimateSeconds
            ?.takeIf { it > 0L }
            ?.coerceAtMost(Long.MAX_VALUE / 1000L)
            ?.times(1_000L)
            ?: existing?.estimateDurationMs
            ?: DEFAULT_PROGRESS_ESTIMATE_MS
        // The 1 ms floor keeps the division in buildTimedProgressSnapshot away from zero.
        return TimedProgressAnchor(
            startedAtElapsedMs = startedAtElapsedMs,
            estimateDurationMs = estimateDurationMs.coerceAtLeast(1L)
        )
    }

    /**
     * Guards run before any request: a row whose labels match the blocking texts only gets a
     * blocked message, and a blank id gets the failure message. On success the row is removed
     * locally without a reload, the recycle bin is notified through PushEventBus, and progress
     * state is resynced so its anchor goes away.
     */
    fun deleteAudio(
        row: HomeRecordRow,
    ) {
        if (row.isDeleteBlocked()) {
            _state.update {
                it.copy(
                    statusMessage = appContext.getString(R.string.history_delete_blocked_generating),
                )
            }
            return
        }
        val rid = row.recordId.trim()
        if (rid.isEmpty()) {
            _state.update {
                it.copy(
                    statusMessage = appContext.getString(R.string.history_delete_failed),
                )
            }
            return
        }
        viewModelScope.launch {
            try {
                val response = recordsApi.deleteAudioRecord(DeleteAudioRecordRequestDto(rid))
                // See isBusinessSuccess: a success code or flag, with an entity that is not
                // explicitly false.
                if (isBusinessSuccess(response)) {
                    _state.update { s ->
                        s.copy(
                            items = s.items.filter { it.recordId != rid },
                            statusMessage = appContext.getString(R.string.history_delete_success),
                        )
                    }
                    PushEventBus.emit(PushEvent.RecycleBinChanged(recordId = rid))
                    syncTimedProgressWithCurrentItems()
                } else if (
                    AuthFailureDetector.isLoginRequiredCode(
                        response.code,
                    )
                ) {
                    // nanoTime makes each login request distinct even if the previous one was
                    // never consumed; the status message is cleared so only the login prompt
                    // appears.
                    _state.update { it.copy(statusMessage = null, loginRequiredRequestId = System.nanoTime()) }
                } else {
                    // Prefer the server's msg, then message, then the generic failure text.
                    val msg =
                        response.msg?.takeIf { it.isNotBlank() }
                            ?: response.message?.takeIf { it.isNotBlank() }
                            ?: appContext.getString(R.string.history_delete_failed)
                    _state.update {
                        it.copy(
                            statusMessage = msg,
                        )
                    }
                }
            } catch (e: Exception) {
                // The failure becomes a readable message from NetworkErrorMessages; the list is
                // left unchanged.
                _state.update {
                    it.copy(
                        statusMessage = NetworkErrorMessages.forThrowable(appContext, e),
                    )
                }
            }
        }
    }

    fun consumeLoginRequiredRequest() {
        _state.update {
            it.copy(
                loginRequiredRequestId = 0,
            )
        }
    }

    /**
     * Messages here go to errorMessage, not statusMessage. The row in the current list supplies
     * the statuses that order the targets, which are tried one after another until one is
     * accepted. On acceptance the row is marked as GENERATING right away and a silent reload
     * follows; if none is accepted, the last non-blank attempt message or the generic failure text
     * is shown.
     */
    fun reanalyzeRecord(row: HomeRecordRow) {
        val recordId = row.recordId.trim()
        if (recordId.isEmpty()) {
            _state.update { it.copy(errorMessage = appContext.getString(R.string.history_reparse_failed)) }
            return
        }
        // add returns false for an id already in flight, so a second tap is rejected until the
        // first request finishes.
        if (!reanalyzingRecordIds.add(recordId)) {
            _state.update { it.copy(errorMessage = appContext.getString(R.string.history_reparse_busy)) }
            return
        }
        viewModelScope.launch {
            val startedAt = System.currentTimeMillis()
            try {
                // The stored login token is loaded before any reanalyze request.
                sessionRepository.hydrateAuthTokenFromDisk()
                val detail = _state.value.items.firstOrNull { it.recordId?.trim() == recordId }
                var acceptedAttempt: ReanalyzeAttemptResult? = null
                val attempts = mutableListOf<ReanalyzeAttemptResult>()
                for (target in reanalyzeTargets(detail)) {
                    val attempt = submitReanalyzeAttempt(recordId, target)
                    attempts += attempt
                    if (attempt.accepted) {
                        acceptedAttempt = attempt
                        break
                    }
                }
                val accepted = acceptedAttempt
                if (accepted != null) {
                    val elapsed = System.currentTimeMillis() - startedAt
                    RecordingDiagnosticLogger.i(
                        "HistoryViewModel",
                        "event=history_reanalyze_submitted recordId=${recordId.safeRecordId()} target=${accepted.target.logName} tookMs=$elapsed",
                    )
                    markReanalyzeSubmitted(recordId)
                    _state.update {
                        it.copy(errorMessage = appContext.getString(R.string.history_reparse_submitted))
                    }
                    refreshPage(
                        showLoading = false,
                        exposeErrors = false,
                        reason = "history_reanalyze_${accepted.target.logName}",
                    )
                } else {
                    val message = attempts.lastOrNull { !it.message.isNullOrBlank() }?.message
                        ?: appContext.getString(R.string.history_reparse_failed)
                    RecordingDiagnosticLogger.w(
                        "HistoryViewModel",
                        "event=history_reanalyze_rejected recordId=${recordId.safeRecordId()} attempts=${attempts.joinToString { it.target.logName }} tookMs=${System.currentTimeMillis() - startedAt} message=$message",
                    )
                    _state.update { it.copy(errorMessage = message) }
                }
            } catch (e: CancellationException) {
                // Rethrowing cancellation keeps a cancelled scope from being reported as a
                // reanalyze error; the finally block still clears the in-flight id.
                throw e
            } catch (e: Exception) {
                RecordingDiagnosticLogger.e(
                    "HistoryViewModel",
                    "event=history_reanalyze_exception recordId=${recordId.safeRecordId()} tookMs=${System.currentTimeMillis() - startedAt} message=${e.message.orEmpty()}",
                    e,
                )
                _state.update { it.copy(errorMessage = NetworkErrorMessages.forThrowable(appContext, e)) }
            } finally {
                reanalyzingRecordIds -= recordId
            }
        }
    }

    /**
     * Compares the row's display labels with fixed texts; either match blocks deletion.
     */
    private fun HomeRecordRow.isDeleteBlocked(): Boolean {
        return statusLabel == "生成中" || documentStatusLabel == "解析中"
    }

    // Only a failed summary puts the summary first; every other case tries the transcript first.
    private fun reanalyzeTargets(detail: RecordListItem?): List<ReanalyzeTarget> {
        // Example: transcriptStatus "asr_failed" counts as failed through the suffix rule, so the
        // transcript is tried first; with only summaryStatus "FAILED", the summary is tried first.
        val transcriptFailed = isFailedStatus(detail?.transcriptStatus)
        val summaryFailed = isFailedStatus(detail?.summaryStatus)
        return when {
            transcriptFailed -> listOf(ReanalyzeTarget.TRANSCRIPT, ReanalyzeTarget.SUMMARY)
            summaryFailed -> listOf(ReanalyzeTarget.SUMMARY, ReanalyzeTarget.TRANSCRIPT)
            detail?.conversationStatus.equals("parse_failed", ignoreCase = true) ||
                detail?.reanalyzeVisible == true ||
                isFailedStatus(detail?.displayStatus) ->
                listOf(ReanalyzeTarget.TRANSCRIPT, ReanalyzeTarget.SUMMARY)
            else -> listOf(ReanalyzeTarget.TRANSCRIPT, ReanalyzeTarget.SUMMARY)
        }
    }

    private suspend fun submitReanalyzeAttempt(
        recordId: String,
        target: ReanalyzeTarget,
    ): ReanalyzeAttemptResult {
        // Ordinary exceptions become a rejected result, so the loop in reanalyzeRecord moves on to
        // the next target instead of aborting.
        val startedAt = System.currentTimeMillis()
        return try {
            val response = withContext(Dispatchers.IO) {
                ReanalyzeRequest(this@HistoryViewModel, recordId, target)()
            }
            val elapsed = System.currentTimeMillis() - startedAt
            if (response.isBizSuccess()) {
                RecordingDiagnosticLogger.i(
                    "HistoryViewModel",
                    "event=history_reanalyze_attempt_accepted recordId=${recordId.safeRecordId()} target=${target.logName} tookMs=$elapsed",
                )
                ReanalyzeAttemptResult(target, true, null)
            } else {
                // bizMessage falls back to the generic reparse failure text when the response
                // carries no usable message.
                val message = response.bizMessage(appContext.getString(R.string.history_reparse_failed))
                val code = response.code.orEmpty()
                RecordingDiagnosticLogger.w(
                    "HistoryViewModel",
                    "event=history_reanalyze_attempt_rejected recordId=${recordId.safeRecordId()} target=${target.logName} tookMs=$elapsed code=$code message=$message",
                )
                ReanalyzeAttemptResult(target, false, message)
            }
        } catch (error: Exception) {
            val fallback = NetworkErrorMessages.forThrowable(appContext, error)
            val elapsed = System.currentTimeMillis() - startedAt
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_reanalyze_attempt_exception recordId=${recordId.safeRecordId()} target=${target.logName} tookMs=$elapsed message=${error.message.orEmpty()}",
            )
            ReanalyzeAttemptResult(target, false, fallback)
        }
    }

    /**
     * Failed transcript or summary statuses become PARSING while others stay; the row gets a
     * progress start of now and the 180 s default estimate, and the sync afterwards starts the
     * ticker and poll. Rows are matched by trimmed id.
     */
    private fun markReanalyzeSubmitted(recordId: String) {
        _state.update { current ->
            current.copy(
                items = current.items.map { item ->
                    if (item.recordId?.trim() != recordId) {
                        return@map item
                    }
                    val transcriptStatus = if (isFailedStatus(item.transcriptStatus)) "PARSING" else item.transcriptStatus
                    val summaryStatus = if (isFailedStatus(item.summaryStatus)) "PARSING" else item.summaryStatus
                    item.copy(
                        transcriptStatus = transcriptStatus,
                        summaryStatus = summaryStatus,
                        displayStatus = "GENERATING",
                        hasError = false,
                        conversationStatus = "generating",
                        conversationStatusText = "正在生成中",
                        reanalyzeVisible = true,
                        progressStartedAt = System.currentTimeMillis(),
                        progressEstimateSeconds = DEFAULT_PROGRESS_ESTIMATE_SECONDS,
                        progressVisible = true,
                    )
                },
            )
        }
        syncTimedProgressWithCurrentItems()
    }

    /**
     * Case and surrounding spaces are ignored. Example: " asr_failed " becomes "ASR_FAILED" and
     * counts as failed by its suffix; "FAILED_RETRY" does not, and neither does null.
     */
    private fun isFailedStatus(value: String?): Boolean {
        return when (value?.trim()?.uppercase(Locale.US).orEmpty()) {
            "FAILED", "ERROR", "PARSE_FAILED", "FAILURE" -> true
            else -> value?.trim()?.uppercase(Locale.US)?.endsWith("_FAILED") == true
        }
    }

    // Shortens a record id for logs; blank ids are shown as "-".
    private fun String.safeRecordId(): String = takeLast(8).ifBlank { "-" }

    /**
     * Creates the server record before upload. The request carries the cached file name and the
     * display name separately, a session type from the catalog, and the byte size. A missing
     * entity, record id or presign each throws with its own message, which handleImportFailure
     * shows through the generic failure text.
     */
    internal suspend fun initImportedFileUpload(
        file: File,
        originalFileName: String,
        sourceContentType: String,
        traceId: String,
        hasStoredLoginSession: Boolean,
        importContext: HistoryImportContext,
    ): ImportUploadSession {
        val sessionTypeId = defaultImportSessionTypeId()
        val initBody = RecordImportInitRequestDto(
            recordBizType = importContext.recordBizType.trim().ifBlank { "WORK_RECORD" },
            customerId = importContext.customerId.takeIf { (it ?: 0L) > 0L },
            sessionTypeId = sessionTypeId.toLong(),
            fileName = file.name,
            originalFileName = originalFileName,
            contentType = importedFileContentType(file, sourceContentType),
            fileSizeBytes = file.length().coerceAtLeast(0L),
        )
        val response = callImportWithGuestAuthRetry(
            hasStoredLoginSession = hasStoredLoginSession,
            reason = "history_import_init",
        ) {
            recordsApi.importInit(initBody)
        }
        if (!response.isBizSuccess()) {
            throw IllegalStateException(response.bizMessage("import init failed"))
        }
        val entity = response.payload() ?: throw IllegalStateException("import init entity missing")
        val recordId = entity.recordId?.trim().orEmpty().takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("import init recordId missing")
        val presign = entity.presign ?: throw IllegalStateException("import init presign missing")
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_imported_file_record_ready recordId=${recordId.takeLast(8)} sessionTypeId=$sessionTypeId traceId=$traceId",
        )
        return ImportUploadSession(
            recordId = recordId,
            presign = presign.toUploadPresign(),
            sessionTypeId = sessionTypeId,
        )
    }

    private fun StoragePresignDto.toUploadPresign(): StoragePresign {
        return StoragePresign(
            accessId = accessId,
            policy = policy,
            signature = signature,
            host = host,
            objectKey = objectKey,
            dir = dir,
            publicUrl = publicUrl,
        )
    }

    /**
     * A failed or empty session-type fetch falls back to id 1; otherwise the first listed type is
     * used.
     */
    private suspend fun defaultImportSessionTypeId(): Int {
        return recordingCatalogPort.fetchSessionTypes()
            .getOrDefault(emptyList())
            .firstOrNull()
            ?.id
            ?: DEFAULT_IMPORT_SESSION_TYPE_ID
    }

    private fun trackImportFileSelected(
        traceId: String,
        uri: Uri,
        file: File,
        durationSeconds: Long?,
    ) {
        // Reads the content type from the provider again; a blank type or a missing extension is
        // reported as "unknown".
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "import_file_selected",
                traceId = traceId,
                sourceType = "IMPORT_TRANSCRIPT",
                triggerSource = "IMPORT",
                stage = "CLIENT",
                status = "STARTED",
                audioDurationSeconds = durationSeconds,
                fileSizeBytes = file.length().coerceAtLeast(0L),
                attrs = mapOf(
                    "content_type" to (appContext.contentResolver.getType(uri).orEmpty().ifBlank { "unknown" }),
                    "file_extension" to file.extension.ifBlank { "unknown" },
                ),
            ),
        )
    }

    private fun trackImportInitFailed(
        traceId: String,
        startedAtMs: Long,
        throwable: Throwable,
    ) {
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "import_init_failed",
                traceId = traceId,
                sourceType = "IMPORT_TRANSCRIPT",
                triggerSource = "IMPORT",
                stage = "UPLOAD",
                status = "FAILED",
                errorCode = throwable.javaClass.simpleName.ifBlank { "IMPORT_INIT_FAILED" },
                errorMessage = throwable.message.orEmpty(),
                attrs = mapOf(
                    "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L),
                ),
            ),
        )
    }

    /**
     * Upload progress starts at 0 so the row shows a bar before the first callback. getOrThrow
     * turns an upload failure into an exception for the import's failure path. After submit, a
     * non-blank record id from the server becomes the result; otherwise the upload record id is
     * returned.
     */
    internal suspend fun uploadImportedFileForTranscription(
        session: ImportUploadSession,
        file: File,
        sourceContentType: String?,
        durationSeconds: Int?,
        hasStoredLoginSession: Boolean
    ): String {
        val contentType = importedFileContentType(file, sourceContentType)
        val recordId = session.recordId
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_imported_file_upload_start recordId=${recordId.takeLast(8)} file=${file.name} bytes=${file.length()} duration=${durationSeconds ?: -1}"
        )
        updateImportedUploadProgress(
            recordId = recordId,
            uploadedBytes = 0L,
            totalBytes = file.length()
        )
        // Each progress callback overwrites this row's fraction in uploadProgressByRecordId.
        val uploaded = recordingUploadRepository.uploadPresignedFile(
            audioFile = file,
            presign = session.presign,
            contentType = contentType,
            onProgress = { uploadedBytes, totalBytes ->
                updateImportedUploadProgress(recordId, uploadedBytes, totalBytes)
            }
        ).getOrThrow()
        // audioDir is left null; the success log records it as derived by the server.
        val submitRequest = RecordImportSubmitRequestDto(
            recordId = recordId,
            audioDir = null,
            durationSeconds = durationSeconds,
            fileSizeBytes = file.length().coerceAtLeast(0),
            sessionTypeId = session.sessionTypeId.toLong()
        )
        val submit = submitImportedFileWithRetry(
            request = submitRequest,
            hasStoredLoginSession = hasStoredLoginSession
        )
        val resultRecordId = submit.payload()?.recordId?.trim().takeUnless { it.isNullOrBlank() }
            ?: recordId
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_imported_file_submit_success recordId=${resultRecordId.takeLast(8)} uploadSessionId=${recordId.takeLast(8)} objectKey=${uploaded.objectKey.takeLast(24)} audioDir=server_derived duration=${durationSeconds ?: -1}"
        )
        return resultRecordId
    }

    /**
     * Example: the first call fails with a retryable code, so attempt becomes 1, it waits
     * delayBeforeRetry(0) and calls again; if that fails too, attempt becomes 2 and it waits
     * delayBeforeRetry(1); after the third call the loop stops because attempt + 1 is no longer
     * below 3. Each call may include one guest-token retry.
     */
    private suspend fun submitImportedFileWithRetry(
        request: RecordImportSubmitRequestDto,
        hasStoredLoginSession: Boolean
    ): BizEnvelope<RecordCreateResponseDto> {
        var attempt = 0
        var lastResponse = callImportWithGuestAuthRetry(hasStoredLoginSession, "history_import_submit") {
            recordsApi.importSubmit(request)
        }
        // Retry while the policy treats the failure as transient, up to three attempts in total.
        while (!lastResponse.isBizSuccess() &&
            attempt + 1 < 3 &&
            HistoryImportSubmitRetryPolicy.shouldRetry(lastResponse.code, lastResponse.bizMessage(""))
        ) {
            attempt += 1
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_import_submit_retry attempt=${attempt + 1} reason=oss_object_not_visible"
            )
            delay(HistoryImportSubmitRetryPolicy.delayBeforeRetry(attempt - 1))
            lastResponse = callImportWithGuestAuthRetry(hasStoredLoginSession, "history_import_submit_retry") {
                recordsApi.importSubmit(request)
            }
        }
        // After the last attempt an unsuccessful response throws with the server message, which
        // reaches handleImportFailure.
        if (!lastResponse.isBizSuccess()) {
            throw IllegalStateException(lastResponse.bizMessage("import submit failed"))
        }
        return lastResponse
    }

    /**
     * The placeholder goes to the top, replacing any row with the same id, and gets an upload
     * fraction of 0 plus a new reveal request.
     */
    private fun upsertImportedUploadItem(
        recordId: String,
        originalFileName: String,
        file: File,
        durationSeconds: Int?
    ) {
        // Example: "memo.final.m4a" becomes "memo.final", "notes" stays "notes", and ".m4a"
        // becomes blank and falls back to the default title string.
        val title = originalFileName.substringBeforeLast('.', originalFileName).trim()
            .ifBlank { appContext.getString(com.bean.client.history.R.string.history_add_record_title) }
        val item = RecordListItem(
            recordId = recordId,
            title = title,
            phone = null,
            sourceTerminal = "IMPORT",
            sessionTypeId = null,
            sessionTypeName = null,
            sessionTypeDescription = null,
            recordStatus = null,
            transcriptStatus = "UPLOADING",
            summaryStatus = "UPLOADING",
            displayStatus = "UPLOADING",
            durationSeconds = durationSeconds?.toDouble() ?: 0.0,
            speakerCount = 0,
            gmtCreated = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now()),
            completedAt = null,
            hasError = false
        )
        _state.update { current ->
            current.copy(
                items = listOf(item) + current.items.filterNot { it.recordId == recordId },
                uploadProgressByRecordId = current.uploadProgressByRecordId + (recordId to 0f),
                revealLatestRecordRequestId = nextRevealLatestRecordRequestId()
            )
        }
        syncTimedProgressWithCurrentItems()
    }

    private fun nextRevealLatestRecordRequestId(): Long {
        revealLatestRecordRequestSequence += 1
        return revealLatestRecordRequestSequence
    }

    /**
     * Example: 262_144 of 1_048_576 bytes gives 0.25; a total of 0 gives 0, and more bytes than
     * the total are clamped to 1.
     */
    private fun updateImportedUploadProgress(
        recordId: String,
        uploadedBytes: Long,
        totalBytes: Long
    ) {
        if (recordId.isBlank()) return
        val progress = if (totalBytes > 0) {
            (uploadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
        } else {
            0f
        }
        _state.update { current ->
            current.copy(uploadProgressByRecordId = current.uploadProgressByRecordId + (recordId to progress))
        }
    }

    /**
     * Ends the upload phase: statuses become PARSING, the upload fraction is removed and the timed
     * estimate starts now with the 180 s default. Without the fraction, refreshPage no longer
     * keeps this row when the server page lacks it.
     */
    private fun markImportedUploadParsing(recordId: String) {
        _state.update { current ->
            current.copy(
                items = current.items.map { item ->
                    if (item.recordId == recordId) {
                        item.copy(
                            transcriptStatus = "PARSING",
                            summaryStatus = "PARSING",
                            displayStatus = "PARSING",
                            progressVisible = true,
                            progressStartedAt = System.currentTimeMillis(),
                            progressEstimateSeconds = DEFAULT_PROGRESS_ESTIMATE_SECONDS
                        )
                    } else {
                        item
                    }
                },
                uploadProgressByRecordId = current.uploadProgressByRecordId - recordId
            )
        }
        syncTimedProgressWithCurrentItems()
    }

    /**
     * Moves everything keyed by the upload id to the canonical id: rows, upload fraction, anchors,
     * completion holds and the published progress. Equal or blank ids leave all state untouched.
     */
    private fun replaceImportedUploadRecordId(oldRecordId: String, newRecordId: String) {
        if (oldRecordId == newRecordId || oldRecordId.isBlank() || newRecordId.isBlank()) return
        val transientProgress = _state.value.uploadProgressByRecordId[oldRecordId]
        completingProgressUntilMs.remove(oldRecordId)?.let { completingProgressUntilMs[newRecordId] = it }
        timedProgressAnchorsByRecordId.remove(oldRecordId)?.let { timedProgressAnchorsByRecordId[newRecordId] = it }
        _state.update { snapshot ->
            snapshot.copy(
                items = snapshot.items.map { item ->
                    if (item.recordId == oldRecordId) item.copy(recordId = newRecordId) else item
                },
                uploadProgressByRecordId = snapshot.uploadProgressByRecordId.toMutableMap().apply {
                    remove(oldRecordId)
                    if (transientProgress != null) put(newRecordId, transientProgress)
                },
                timedProgressByRecordId = snapshot.timedProgressByRecordId.toMutableMap().apply {
                    remove(oldRecordId)
                    snapshot.timedProgressByRecordId[oldRecordId]?.let { put(newRecordId, it) }
                },
            )
        }
    }

    /**
     * The target name is a stamp followed by the sanitised display name, or the default name when
     * the provider gives none. A missing stream throws "open_input_failed"; any copy failure
     * deletes the partial file and rethrows; an empty result is deleted and reported as
     * "empty_file", which maps to its own message.
     */
    internal fun copyImportedFileToCache(uri: Uri): File {
        val safeName = queryDisplayName(uri)
            ?.takeIf { it.isNotBlank() }
            ?.let { safeImportFileName(it) }
            ?: "imported_recording"
        val importDir = File(appContext.cacheDir, "history_imported_files").apply { mkdirs() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val target = File(importDir, "${stamp}_$safeName")
        try {
            appContext.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().buffered().use { output ->
                    input.copyTo(output, bufferSize = 128 * 1024)
                }
            } ?: throw IOException("open_input_failed")
        } catch (e: Exception) {
            runCatching { target.delete() }
            throw e
        }
        if (target.length() <= 0L) {
            runCatching { target.delete() }
            throw IllegalStateException("empty_file")
        }
        return target
    }

    /**
     * Same identity rule as prepareRecordsPageIdentity, without a forced token refresh.
     */
    internal suspend fun prepareImportIdentity(): Boolean {
        val hasStoredToken = sessionRepository.hasStoredToken()
        if (hasStoredToken) {
            sessionRepository.hydrateAuthTokenFromDisk()
        } else {
            ensureTemporaryAccessTokenIfNeeded("history_import_prepare", forceRefresh = false)
        }
        return hasStoredToken
    }

    // Retries the call once with a freshly issued temporary token when the policy asks for it.
    private suspend fun <T> callImportWithGuestAuthRetry(
        hasStoredLoginSession: Boolean,
        reason: String,
        call: suspend () -> BizEnvelope<T>,
    ): BizEnvelope<T> {
        // The second response is returned as it is, even if rejected again; if issuing the new
        // token fails, that exception propagates instead.
        val firstResponse = call()
        if (!HistoryImportIdentityPolicy.shouldRetryWithFreshTemporaryToken(firstResponse.code, hasStoredLoginSession)) {
            return firstResponse
        }
        RecordingDiagnosticLogger.w(
            "HistoryViewModel",
            "event=history_import_guest_auth_retry reason=$reason code=${firstResponse.code.orEmpty().ifBlank { "-" }}",
        )
        ensureTemporaryAccessTokenIfNeeded("${reason}_retry", forceRefresh = true)
        return call()
    }

    /**
     * A stored login makes this a no-op, and without force an existing token in AuthTokenHolder is
     * reused. A rejected response throws TemporaryTokenRejectedException with the server's
     * message, msg, code or a fixed text, in that order; an accepted response without a token
     * throws IllegalStateException. Only a non-blank token is installed.
     */
    private suspend fun ensureTemporaryAccessTokenIfNeeded(
        reason: String,
        forceRefresh: Boolean = false,
    ) {
        if (sessionRepository.hasStoredToken()) return
        if (!forceRefresh && !AuthTokenHolder.get().isNullOrBlank()) return
        val response = authApi.temporaryToken()
        val diagnostic = HistoryTemporaryTokenPolicy.temporaryTokenDiagnostic(response)
        if (!HistoryTemporaryTokenPolicy.isTemporaryTokenSuccess(response)) {
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_temporary_token_rejected reason=$reason response=$diagnostic",
            )
            throw TemporaryTokenRejectedException(
                code = response.code,
                userMessage = response.message ?: response.msg ?: response.code ?: "temporary token rejected",
            )
        }
        val token = HistoryTemporaryTokenPolicy.temporaryAccessToken(response)
        if (token.isNullOrBlank()) {
            RecordingDiagnosticLogger.w(
                "HistoryViewModel",
                "event=history_temporary_token_missing reason=$reason response=$diagnostic",
            )
            throw IllegalStateException("temporary token missing")
        }
        sessionRepository.installTemporaryAccessToken(token)
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_temporary_token_ready reason=$reason response=$diagnostic",
        )
    }
    /**
     * The WAV header is read first; other formats use MediaMetadataRetriever, whose milliseconds
     * are rounded up. Example: 1 ms gives 1 s and 61_001 ms gives 62 s.
     */
    private fun importedFileDurationSeconds(file: File): Long? {
        WavFileInfo.read(file)?.durationSeconds?.takeIf { it > 0L }?.let { return it }
        return mediaDurationMs(file)?.let { duration -> ((duration + 999L) / 1000L).coerceAtLeast(1L) }
    }

    /**
     * If the cached copy yields nothing, the original Uri is read with the same rounding.
     */
    internal fun importedFileDurationSeconds(file: File, sourceUri: Uri): Long? {
        return importedFileDurationSeconds(file)
            ?: mediaDurationMs(sourceUri)?.let { duration -> ((duration + 999L) / 1000L).coerceAtLeast(1L) }
    }

    /**
     * The extension decides first; for other extensions the provider type is lower-cased, and a
     * blank one becomes application/octet-stream. Example: "talk.M4A" gives audio/mp4.
     */
    private fun importedFileContentType(file: File, sourceContentType: String? = null): String {
        return when (file.extension.trim().lowercase(Locale.US)) {
            "aac" -> "audio/aac"
            "amr" -> "audio/amr"
            "flac" -> "audio/flac"
            "m4a", "mp4" -> "audio/mp4"
            "mp3" -> "audio/mpeg"
            "ogg", "opus" -> "audio/ogg"
            "wav" -> "audio/wav"
            else -> sourceContentType.orEmpty().trim().lowercase(Locale.US).ifBlank { "application/octet-stream" }
        }
    }

    /**
     * content_type here comes from the extension alone, so files with other extensions report
     * application/octet-stream even when the provider knew a type.
     */
    private fun importAnalyticsProperties(
        file: File,
        durationSeconds: Long?
    ): Map<String, Any?> {
        val extension = file.extension.trim().lowercase(Locale.US).ifBlank { "unknown" }
        return mapOf(
            "file_name" to file.name,
            "file_extension" to extension,
            "content_type" to importedFileContentType(file = file),
            "file_size_bytes" to file.length().coerceAtLeast(0L),
            "duration_seconds" to durationSeconds
        )
    }
    /**
     * Order matters: the extension is checked before the content type. Example: "notes" with
     * text/plain is a document, while "clip.bin" with application/octet-stream falls through to
     * audio.
     */
    private fun importKind(
        file: File,
        sourceContentType: String? = null
    ): ImportKind {
        val extension = file.extension.trim().lowercase(Locale.US)
        val contentType = sourceContentType.orEmpty().trim().lowercase(Locale.US)
        return when {
            extension in SUPPORTED_AUDIO_EXTENSIONS -> ImportKind.AUDIO
            extension in SUPPORTED_DOCUMENT_EXTENSIONS -> ImportKind.DOCUMENT
            extension in UNSUPPORTED_DOCUMENT_EXTENSIONS -> ImportKind.DOCUMENT
            contentType.startsWith("text/") -> ImportKind.DOCUMENT
            contentType.contains("markdown") -> ImportKind.DOCUMENT
            contentType.contains("msword") -> ImportKind.DOCUMENT
            contentType.contains("wordprocessingml.document") -> ImportKind.DOCUMENT
            contentType.contains("pdf") -> ImportKind.DOCUMENT
            contentType.contains("presentation") || contentType.contains("powerpoint") -> ImportKind.DOCUMENT
            contentType.contains("spreadsheet") || contentType.contains("excel") -> ImportKind.DOCUMENT
            contentType.startsWith("image/") -> ImportKind.DOCUMENT
            else -> ImportKind.AUDIO
        }
    }
    /**
     * An exception, a missing value or a non-positive duration yields null; release runs in
     * finally either way.
     */
    private fun mediaDurationMs(file: File): Long? {
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
            } finally {
                // A failing release must not discard the duration already read.
                runCatching { retriever.release() }
            }
        }.getOrNull()
    }
    /**
     * Same as the file variant, but reads through the application context's ContentResolver.
     */
    private fun mediaDurationMs(uri: Uri): Long? {
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(appContext, uri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
            } finally {
                runCatching { retriever.release() }
            }
        }.getOrNull()
    }
    /**
     * Reads column 0 of the first row; an empty cursor or any exception gives null.
     */
    private fun queryDisplayName(uri: Uri): String? {
        return runCatching {
            appContext.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
    }
    /**
     * Example: "my memo (1).m4a" becomes "my_memo__1_.m4a"; non-ASCII letters also become
     * underscores, and a name like "..." becomes empty and falls back to the default name.
     */
    private fun safeImportFileName(raw: String): String {
        val normalized = raw.trim().replace(Regex("[^a-zA-Z0-9._-]"), "_").trim('.')
        return normalized.ifBlank { "imported_recording" }
    }
    /**
     * Strips only a leading stamp of the "yyyyMMdd_HHmmss_" shape added by
     * copyImportedFileToCache; other names are returned unchanged.
     */
    private fun removeTimestampPrefix(input: String): String {
        return input.replace(Regex("^\\d{8}_\\d{6}_"), "")
    }
    /**
     * The analytics event is chosen by the local file's kind, with audio when there is no file;
     * duration is not reported, and the reason is cut to 120 characters. Known reasons map to
     * dedicated messages and any other text is placed in the generic failure message. The message
     * goes to errorMessage, the busy flag is cleared, and a row with the created id is marked
     * FAILED and loses its upload fraction.
     */
    private fun handleImportFailure(
        throwable: Throwable,
        createdRecordId: String?,
        localFile: File?,
        onResult: ((HistoryImportResult) -> Unit)? = null
    ) {
        val reason = throwable.message?.takeIf { it.isNotBlank() } ?: "unknown"
        val eventName = if (localFile?.let(::importKind) == ImportKind.DOCUMENT) {
            "doc_import_validate_failed"
        } else {
            "audio_import_validate_failed"
        }
        // Reads the file's current length, so a file deleted before failing reports 0 bytes.
        val propertiesSnapshot = localFile?.let { importAnalyticsProperties(it, null) }.orEmpty()
        BeanAnalytics.track(
            eventName,
            propertiesSnapshot + mapOf(
                "source" to "history_import",
                "record_id" to createdRecordId.orEmpty(),
                "failure_reason" to reason.take(120)
            )
        )
        RecordingDiagnosticLogger.e(
            tag = "HistoryViewModel",
            message = "event=history_imported_file_failed recordId=${createdRecordId?.takeLast(8) ?: "-"} " +
                "file=${localFile?.name ?: "-"} bytes=${localFile?.length() ?: 0L} message=$reason",
            throwable = throwable
        )
        localFile?.let { runCatching { it.delete() } }
        val message = when (reason) {
            "empty_file" -> appContext.getString(R.string.history_wav_import_empty)
            "duration_unavailable" -> appContext.getString(R.string.history_import_duration_unavailable)
            "duration_exceeds_limit" -> appContext.getString(R.string.history_import_duration_too_long)
            "active_realtime_recording_exists" -> appContext.getString(R.string.history_wav_import_active_realtime)
            else -> appContext.getString(R.string.history_wav_import_failed, reason)
        }
        val recordId = createdRecordId.orEmpty()
        _state.update { snapshot ->
            snapshot.copy(
                importingAudio = false,
                errorMessage = message,
                uploadProgressByRecordId = if (recordId.isBlank()) {
                    snapshot.uploadProgressByRecordId
                } else {
                    snapshot.uploadProgressByRecordId - recordId
                },
                items = if (recordId.isBlank()) {
                    snapshot.items
                } else {
                    snapshot.items.map { item ->
                            if (item.recordId == recordId) {
                                item.copy(
                                    displayStatus = "FAILED",
                                    transcriptStatus = "FAILED",
                                    summaryStatus = "FAILED",
                                    hasError = true
                                )
                            } else {
                                item
                            }
                        }
                }
            )
        }
        // Resyncs so anchors and holds follow the statuses just changed.
        syncTimedProgressWithCurrentItems()
        onResult?.invoke(HistoryImportResult.Failed(message))
    }
    /**
     * Example: code "10000" with a null entity succeeds; success true with entity false fails;
     * code "200" without a success flag fails.
     */
    private fun isBusinessSuccess(response: BooleanBizResponse): Boolean {
        val successByCode = response.code == "10000"
        val successByFlag = response.success == true
        val entitySuccess = response.entity != false
        return (successByCode || successByFlag) && entitySuccess
    }
    /**
     * recordId is the id issued by import init; the submit may return a different canonical id.
     */
    internal data class ImportUploadSession(
        val recordId: String,
        val presign: StoragePresign,
        val sessionTypeId: Int
    )
    /**
     * One reanalyze try: accepted, or rejected with an optional message for the user.
     */
    private data class ReanalyzeAttemptResult(
        val target: ReanalyzeTarget,
        val accepted: Boolean,
        val message: String?
    )
    /**
     * logName appears in diagnostic logs and in the refresh reason after an accepted reanalyze.
     */
    enum class ReanalyzeTarget(
        val logName: String
    ) {
        TRANSCRIPT("transcript"),
        SUMMARY("summary")
    }

}
