package com.bean.client.history.ui

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.session.SessionRepository
import com.bean.client.records.domain.RecordingCatalogPort
import com.bean.client.upload.api.RecordingUploadRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HistoryViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val authApi: AuthApiService,
    private val recordsApi: RecordsApiService,
    private val sessionRepository: SessionRepository,
    private val recordingCatalogPort: RecordingCatalogPort,
    private val recordingUploadRepository: RecordingUploadRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "HistoryViewModel"
        private const val PAGE_SIZE = 50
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
        private const val DEFAULT_PROGRESS_ESTIMATE_MS = 180_000L
        /**
         * This must stay equal to DEFAULT_PROGRESS_ESTIMATE_MS in seconds: 180_000 ms is 180 s.
         */
        private const val DEFAULT_PROGRESS_ESTIMATE_SECONDS = 180L
        private const val MIN_TIMED_PROGRESS = 0.04f
        private const val PROGRESS_WAITING_CAP = 0.99f
        private const val PROGRESS_TICK_MS = 500L
        private const val PROGRESS_COMPLETE_HOLD_MS = 450L
        private const val PROCESSING_POLL_INTERVAL_MS = 5_000L
        private val SUPPORTED_AUDIO_EXTENSIONS =
            setOf("mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "amr", "mp4")
        private val SUPPORTED_DOCUMENT_EXTENSIONS = setOf("txt", "md", "doc", "docx")
        private val UNSUPPORTED_DOCUMENT_EXTENSIONS = setOf(
            "pdf", "ppt", "pptx", "xls", "xlsx", "csv", "html", "htm", "png", "jpg", "jpeg", "webp"
        )
    }

    /**
     * The four scope values below are read once from SavedStateHandle. Unless this flag is exactly
     * true, they all stay off or null.
     */
    private val businessScopeEnabled: Boolean =
        savedStateHandle.get<Boolean>("history_enable_business_scope") == true
    /**
     * This needs both the business scope flag and its own flag to be true.
     */
    private val enrichBusinessScopeWithConversationFields: Boolean =
        businessScopeEnabled &&
            savedStateHandle.get<Boolean>("history_enrich_business_scope_with_conversation_fields") == true
    private val recordBizType: String? = if (businessScopeEnabled) {
        // A blank or whitespace-only biz type becomes null, not an empty filter.
        savedStateHandle.get<String>("history_record_biz_type")?.trim()?.takeIf { it.isNotEmpty() }
    } else {
        null
    }
    private val customerId: Long? = if (businessScopeEnabled) {
        // Zero or negative ids are treated as absent.
        savedStateHandle.get<Long>("history_customer_id")?.takeIf { it > 0L }
    } else {
        null
    }

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    private val timedProgressAnchorsByRecordId: MutableMap<String, TimedProgressAnchor> = LinkedHashMap()
    private val completingProgressUntilMs: MutableMap<String, Long> = LinkedHashMap()
    private val reanalyzingRecordIds: MutableSet<String> = LinkedHashSet()

    private var searchRefreshJob: Job? = null
    private var catalogRefreshGeneration: Long = 0L
    private var processingPollJob: Job? = null
    private var progressTickerJob: Job? = null
    private var revealLatestRecordRequestSequence: Long = 0L
    private var hasObservedLoginSession: Boolean = false
    private var observedLoginToken: String? = null

    init {
        // 监听登录令牌变化，新会话生效后重新拉取列表
        viewModelScope.launch {
            sessionRepository.accessTokenFlow
                .distinctUntilChanged()
                .collectLatest { token ->
                    val isLoggedIn = !token.isNullOrBlank()
                    // The first emission only records the token, because the refresh in init
                    // already loads the list. Later emissions reload only when the token is
                    // non-blank and differs from the last one seen. Logging out stores a null
                    // token, so signing in again with the same token still reloads.
                    if (hasObservedLoginSession && isLoggedIn && token != observedLoginToken) {
                        refreshAfterLogin()
                    }
                    // These are updated after the check above, so the first emission can never
                    // trigger a reload.
                    hasObservedLoginSession = true
                    observedLoginToken = token
                }
        }
        // This is the initial load. The token collector skips its first value so the list is not
        // fetched twice on start.
        refresh()
    }

    override fun onCleared() {
        progressTickerJob?.cancel()
        processingPollJob?.cancel()
        searchRefreshJob?.cancel()
        super.onCleared()
    }

    private fun refreshAfterLogin() {
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                showProgress = true,
                forceRemote = true,
                reason = "history_auth_session_activated",
                scrollToLatest = true
            )
        }
    }

    // ----- intents -----

    /**
     * 输入框变更：防抖后再刷新，避免每字都打列表接口。
     */
    fun setSearchQuery(query: String) {
        val trimmed = query.trim()
        // Comparing trimmed text means typing only leading or trailing spaces never schedules a
        // refresh.
        if (_state.value.searchQuery == trimmed) return
        _state.update { it.copy(searchQuery = trimmed) }
        scheduleSearchRefresh()
    }

    /**
     * 提交搜索：立即刷新，不等待防抖。
     */
    fun submitSearchQuery(query: String) {
        val trimmed = query.trim()
        // The pending debounced refresh is cancelled so it cannot run a second, later reload.
        searchRefreshJob?.cancel()
        // Unlike setSearchQuery, a submit refreshes even when the query is unchanged.
        if (_state.value.searchQuery != trimmed) {
            _state.update { it.copy(searchQuery = trimmed) }
        }
        viewModelScope.launch {
            refreshPage(
                showProgress = false,
                forceRemote = false,
                reason = "history_search_submit"
            )
        }
    }

    fun setFilterIndex(index: Int) {
        // Out-of-range indexes are clamped, so 7 becomes 3 and -1 becomes 0. No reload is started
        // here.
        _state.update { it.copy(filterIndex = index.coerceIn(0, 3)) }
    }

    fun setDateRange(dateRange: HistoryDateRange) {
        // Reselecting the current range does nothing and skips the remote reload.
        if (_state.value.selectedDateRange == dateRange) return
        searchRefreshJob?.cancel()
        _state.update { it.copy(selectedDateRange = dateRange) }
        viewModelScope.launch {
            refreshPage(
                showProgress = true,
                forceRemote = true,
                reason = "history_date_filter"
            )
        }
    }

    fun refresh() {
        // Any debounced search still waiting is dropped, because this reload already uses the
        // current query.
        searchRefreshJob?.cancel()
        viewModelScope.launch {
            refreshPage(
                showProgress = true,
                forceRemote = true,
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
                showProgress = true,
                forceRemote = true,
                reason = "history_refresh_reveal_latest",
                scrollToLatest = true
            )
        }
    }
}
