/*
 * Loads a voice recording sample and reports or reads case experience completion. Sample loading
 * and completion reporting first pass through a shared guard that fetches a temporary access token
 * when neither the token store nor AuthTokenHolder has one. The status read skips that guard.
 * Rejected completions or token responses surface as IllegalStateException via error.
 */
package com.bean.client.voice.data

import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.HomeApiService
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.HomeCaseExperienceCompletionRequestDto
import com.bean.client.data.remote.dto.RecordsPageRequestDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.records.list.RecordListItem

import java.time.Instant

import javax.inject.Inject

/**
 * Repository for the voice sample flow: loads the first recording sample from the records API,
 * reports case experience completion and makes sure a temporary access token exists before
 * calling protected endpoints.
 */
class VoiceSampleRecordingRepository(
    private val recordsApi: RecordsApiService,
    private val authApi: AuthApiService,
    private val homeApi: HomeApiService,
    private val temporaryTokenStore: VoiceSampleTemporaryTokenStore,
    private val caseExperienceStatusRemote: VoiceCaseExperienceStatusRemote,
) {

    /**
     * This is the injection entry point; it builds the store and status adapters from the session
     * repository and user API, while the primary constructor takes them directly.
     */
    @Inject
    constructor(
        recordsApi: RecordsApiService,
        authApi: AuthApiService,
        homeApi: HomeApiService,
        userApi: UserApiService,
        sessionRepository: SessionRepository,
    ) : this(
        recordsApi = recordsApi,
        authApi = authApi,
        homeApi = homeApi,
        temporaryTokenStore = SessionRepositoryVoiceSampleTemporaryTokenStore(sessionRepository),
        caseExperienceStatusRemote = UserApiVoiceCaseExperienceStatusRemote(userApi),
    )

    /**
     * Fetches the first page of records and returns the item picked by
     * [VoiceFirstRecordingSampleSelector]. Returns `null` when the API rejects the request or
     * nothing is selected.
     */
    suspend fun firstSample(pageSize: Int): RecordListItem? {
        // Runs before the request so the endpoint sees a token; a failed token fetch throws here
        // rather than returning null.
        ensureTemporaryAccessTokenIfNeeded()
        val response = recordsApi.fetchRecordsPage(
            RecordsPageRequestDto(pageNum = 1, pageSize = pageSize),
        )
        // Only code "10000" or a true success flag passes; unlike the other two paths, code "200"
        // alone yields null.
        val ok = response.code == SUCCESS_CODE || response.success == true
        if (!ok) return null
        // A null pick from the selector also ends as a null result.
        val firstWithRecording = VoiceFirstRecordingSampleSelector.first(response.entity)
        return firstWithRecording?.toDomain()
    }

    suspend fun completeCaseExperience(caseId: String) {
        val normalizedCaseId = caseId.trim()
        // Trimming comes first, so an all-space id fails with IllegalArgumentException before any
        // network call.
        require(normalizedCaseId.isNotEmpty()) { "caseId is blank" }
        ensureTemporaryAccessTokenIfNeeded()

        val response = homeApi.completeCaseExperience(
            HomeCaseExperienceCompletionRequestDto(
                caseId = normalizedCaseId,
                completedAt = caseExperienceCompletedAt(Instant.now()),
            ),
        )
        val accepted = response.success == true ||
            response.code == SUCCESS_CODE ||
            response.code == HTTP_OK_CODE
        if (!accepted) {
            // Takes the first non-blank of message, msg and code after trimming, so a blank
            // message with code "500" reports "500".
            val reason = response.message?.trim()?.takeIf { it.isNotEmpty() }
                ?: response.msg?.trim()?.takeIf { it.isNotEmpty() }
                ?: response.code?.trim()?.takeIf { it.isNotEmpty() }
                ?: "case experience completion rejected"
            error(reason)
        }
    }

    suspend fun isCaseExperienceCompleted(): Boolean =
        caseExperienceStatusRemote.fetchCaseExperienceCompleted()

    private suspend fun ensureTemporaryAccessTokenIfNeeded() {
        // Makes no request when either source already holds a non-blank token.
        if (temporaryTokenStore.hasStoredToken() || !AuthTokenHolder.get().isNullOrBlank()) {
            return
        }

        val response = authApi.temporaryToken()
        val accepted = response.success == true ||
            response.code == SUCCESS_CODE ||
            response.code == HTTP_OK_CODE
        if (!accepted) {
            // Values are taken untrimmed here, so an empty message is reported instead of falling
            // through to msg.
            val reason = response.message
                ?: response.msg
                ?: response.code
                ?: "temporary token rejected"
            error(reason)
        }

        // Searches the top level, then entity, then data, preferring accessToken over token at
        // each level; a blank result throws and nothing is installed.
        val accessToken = response.accessToken
            ?: response.token
            ?: response.entity?.accessToken
            ?: response.entity?.token
            ?: response.data?.accessToken
            ?: response.data?.token
        if (accessToken.isNullOrBlank()) {
            error("temporary token missing")
        }
        temporaryTokenStore.installTemporaryAccessToken(accessToken)
    }

    private companion object {
        /**
         * This is the business success code; HTTP_OK_CODE is an alternative accepted only on the
         * completion and token paths.
         */
        const val SUCCESS_CODE = "10000"
        const val HTTP_OK_CODE = "200"
    }
}
