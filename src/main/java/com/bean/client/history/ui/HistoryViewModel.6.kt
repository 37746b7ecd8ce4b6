package com.bean.client.history.ui

import androidx.lifecycle.ViewModel
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.RecordsPageEntityDto
import com.bean.client.data.remote.dto.RecordsPageItemDto
import com.bean.client.data.remote.dto.RecordsPageRequestDto
import com.bean.client.data.remote.dto.RecordsPageResponse
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class HistoryViewModel(
    private val sessionRepository: SessionRepository,
    private val recordsApi: RecordsApiService,
    private val businessScopeEnabled: Boolean,
    private val enrichBusinessScopeWithConversationFields: Boolean,
    private val recordBizType: String?,
    private val customerId: Long?
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()
    private var catalogRefreshGeneration = 0L

    /**
     * Uses the stored login token when there is one, otherwise makes sure a temporary access token exists.
     * Returns whether a stored login session was found.
     */
    private suspend fun prepareRecordsPageIdentity(forceTemporaryTokenRefresh: Boolean, reason: String): Boolean {
        val hasStoredLoginSession = sessionRepository.hasStoredToken()
        if (hasStoredLoginSession) {
            sessionRepository.hydrateAuthTokenFromDisk()
        } else {
            ensureTemporaryAccessTokenIfNeeded(reason, forceTemporaryTokenRefresh)
        }
        return hasStoredLoginSession
    }

    private suspend fun fetchRecordsPage(keyword: String, dateRange: HistoryDateRange): RecordsPageResponse {
        // First page of up to 50 records.
        val request = RecordsPageRequestDto(
            pageNumber = 1,
            pageSize = 50,
            bizType = recordBizType,
            customerId = customerId,
            searchText = keyword,
            startDate = dateRange.startDate(),
            endDate = dateRange.endDate()
        )
        // && binds tighter than ||, so the plain endpoint is used when the business scope is off
        // or when both bizType and customerId are null; either one being set selects the scoped
        // endpoint.
        val response = if (!businessScopeEnabled || recordBizType == null && customerId == null) {
            recordsApi.fetchRecordsPage(request)
        } else {
            recordsApi.fetchRecordsPageByBusinessScope(request)
        }
        // Enrichment runs only for a successful response when bizType or customerId is set;
        // otherwise the page is returned unchanged.
        if (!enrichBusinessScopeWithConversationFields || recordBizType == null && customerId == null ||
            !isRecordsPageSuccess(response)
        ) {
            return response
        }
        return enrichBusinessScopeResponse(request, response)
    }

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
        // Items are keyed by trimmed recordId; missing or blank ids are dropped, and with
        // duplicate ids the last item wins.
        val richById = (richEntity?.items() ?: emptyList())
            .mapNotNull { item -> item.recordId?.trim()?.takeIf { it.isNotEmpty() }?.let { it to item } }
            .toMap()
        if (richById.isEmpty()) {
            return scopedResponse
        }

        val scopedEntity = scopedResponse.entity ?: return scopedResponse
        val enrichedEntity = scopedEntity.enrich(richById)

        return scopedResponse.copy(entity = enrichedEntity)
    }

    /**
     * Every list the entity may carry is enriched; null lists stay null.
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
        // An item without a usable id or without a rich match is kept unchanged.
        val richItem = recordId?.trim()?.takeIf { it.isNotEmpty() }?.let { richById[it] } ?: return this
        // Fields not listed here keep the rich item's values as they are.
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
     * A null or whitespace-only receiver counts as missing; the fallback is returned untrimmed and
     * may itself be null or blank. Example: "  " with fallback "a" gives "a", while " b " gives
     * "b".
     */
    private fun String?.orNonBlank(fallback: String?): String? = this?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

    /**
     * An empty list counts as missing, like null.
     */
    private fun <T> List<T>?.orNonEmpty(fallback: List<T>?): List<T>? = this?.takeIf { it.isNotEmpty() } ?: fallback

    private suspend fun handleRecordsPageBusinessError(
        res: RecordsPageResponse,
        exposeErrors: Boolean,
        hasStoredLoginSession: Boolean,
        reason: String,
        refreshGeneration: Long
    ) {
        val refreshGenerationId =
            "event=history_records_page_rejected reason=$reason response=${HistoryTemporaryTokenPolicy.recordsPageDiagnostic(res)}"
        RecordingDiagnosticLogger.w("HistoryViewModel", refreshGenerationId)
        // Only the refresh whose generation still matches may change the state; a rejection from
        // an older refresh is logged but not shown.
        if (exposeErrors && refreshGeneration == catalogRefreshGeneration) {
            // When the policy suppresses the error for this code and session, both lists are
            // emptied and no message is shown.
            if (HistoryTemporaryTokenPolicy.shouldSuppressGuestLoginRequiredError(res.code, hasStoredLoginSession)) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        isInitialLoading = false,
                        items = emptyList(),
                        courses = emptyList(),
                        errorMessage = null
                    )
                }
            } else {
                // Existing items stay; a missing or blank server message falls back to the default
                // text.
                _state.update {
                    it.copy(
                        isLoading = false,
                        isInitialLoading = false,
                        errorMessage = res.msg?.takeIf { msg -> msg.isNotBlank() } ?: "加载失败"
                    )
                }
            }
        }
    }
}
