/*
 * Wraps four recording endpoints (session types, active recording, start, complete) in suspend
 * calls that build request DTOs, call the RecordingApiService obtained from the network locator,
 * and turn business results into domain values or exceptions. Each of the four network calls
 * follows the same pattern: note the start time, log the request, check isBizSuccess, log a
 * success or a rejection with elapsed-time context, and on any throwable log a failure and rethrow
 * it. Business rejections go through RecordingHttpApiLogger.responseError, which throws, so they
 * also reach the catch block and are logged again as failures. Only fetchActiveRecording treats a
 * rejection as a normal outcome and returns null, and only startRecording returns a recording
 * conflict as its own result. No state is kept between calls beyond the injected locator.
 */
package com.bean.client.voice.data.remote

import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.AuthTokenOverride
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.RecordingApiService
import com.bean.client.data.remote.dto.ActiveRecordingDto
import com.bean.client.data.remote.dto.RecordsCompleteRequestDto
import com.bean.client.data.remote.dto.RecordsStartRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.remote.dto.isRecordingConflictResponse
import com.bean.client.data.remote.dto.toDiagnosticJson
import com.bean.client.records.domain.ActiveRecording
import com.bean.client.records.domain.RecordingAuthContext
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.records.domain.SessionTypeItem
import java.util.Locale
import javax.inject.Inject

class RecordingRemoteDataSource @Inject constructor(
    private val networkServiceLocator: NetworkServiceLocator
) {
    /**
     * Outcome of a start request that the caller must branch on. Success carries the trimmed,
     * non-empty record id from the response, and Conflict means the server sent a
     * recording-conflict response. Every other rejection is thrown rather than returned.
     */
    sealed interface StartRecordingRemoteResult {
        data class Success(val recordId: String) : StartRecordingRemoteResult
        data object Conflict : StartRecordingRemoteResult
    }

    /**
     * The API names label log lines. In this class the path constants are passed only to the
     * logger, while the request itself is issued by the RecordingApiService methods.
     */
    private companion object {
        private const val API_SESSION_TYPES = "session_types"
        private const val API_ACTIVE = "active_recording"
        private const val API_RECORDS_START = "records_start"
        private const val API_RECORDS_COMPLETE = "records_complete"
        private const val METHOD_GET = "GET"
        private const val METHOD_POST = "POST"
        private const val PATH_SESSION_TYPES = "api/app/meta/session-types"
        private const val PATH_ACTIVE = "api/app/records/recording/active"
        private const val PATH_RECORDS_START = "api/app/records/start"
        private const val PATH_RECORDS_COMPLETE = "api/app/records/complete"
    }

    /**
     * Resolved through the locator on every call rather than held in a field, so each request uses
     * whatever service instance the locator returns at that moment.
     */
    private fun api(): RecordingApiService =
        networkServiceLocator.service(RecordingApiService::class.java)

    suspend fun fetchSessionTypes(): List<SessionTypeItem> {
        // Captured before the request is logged, so the elapsed time reported on success,
        // rejection or failure covers the whole round trip.
        val startedAt = System.currentTimeMillis()
        RecordingHttpApiLogger.request(
            api = API_SESSION_TYPES,
            method = METHOD_GET,
            path = PATH_SESSION_TYPES
        )

        try {
            val response = api().sessionTypes()
            if (!response.isBizSuccess()) {
                RecordingHttpApiLogger.rejected(
                    api = API_SESSION_TYPES,
                    method = METHOD_GET,
                    path = PATH_SESSION_TYPES,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson()
                )
                // responseError cannot return normally (startRecording relies on this), so a
                // rejected response ends here and the catch below logs it a second time as a
                // failure before rethrowing.
                RecordingHttpApiLogger.responseError(response.bizMessage("获取会话类型失败"))
            }

            // A successful response with no payload is treated as an error: error() throws
            // IllegalStateException, which the catch logs and rethrows, so callers never get an
            // empty list for a missing body.
            val payload = response.payload()
                ?: error("会话类型列表为空")

            RecordingHttpApiLogger.success(
                api = API_SESSION_TYPES,
                method = METHOD_GET,
                path = PATH_SESSION_TYPES,
                startedAtMs = startedAt,
                extra = "count=${payload.size}"
            )
            return payload.map { it.toDomain() }
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_SESSION_TYPES,
                method = METHOD_GET,
                path = PATH_SESSION_TYPES,
                startedAtMs = startedAt,
                throwable = error
            )
            // Catching Throwable also catches coroutine cancellation; rethrowing it unchanged
            // keeps cancellation propagating after the failure is logged.
            throw error
        }
    }

    /**
     * Returns only the id, or null in every case where fetchActiveRecording finds no active
     * recording; exceptions still propagate.
     */
    suspend fun fetchActiveRecordingId(): String? = fetchActiveRecording()?.recordId

    /**
     * Unlike the other calls, a business rejection here is read as no active recording and yields
     * null instead of throwing; only thrown exceptions reach the caller.
     */
    suspend fun fetchActiveRecording(): ActiveRecording? {
        val startedAt = System.currentTimeMillis()
        RecordingHttpApiLogger.request(
            api = API_ACTIVE,
            method = METHOD_GET,
            path = PATH_ACTIVE
        )

        try {
            val response = api().activeRecording()
            if (!response.isBizSuccess()) {
                RecordingHttpApiLogger.rejected(
                    api = API_ACTIVE,
                    method = METHOD_GET,
                    path = PATH_ACTIVE,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson(),
                    outcome = "inactive_or_biz_error"
                )
                return null
            }

            // A success response without a body and one with a blank record id are both logged as
            // success with a reason, because they report that nothing is active rather than a
            // fault.
            val payload = response.payload() ?: run {
                RecordingHttpApiLogger.success(
                    api = API_ACTIVE,
                    method = METHOD_GET,
                    path = PATH_ACTIVE,
                    startedAtMs = startedAt,
                    extra = "active=false reason=missing_body"
                )
                return null
            }
            // Trimmed first, so a whitespace-only id such as "  " becomes empty and is treated as
            // absent.
            val recordId = payload.recordId?.trim()?.takeIf { it.isNotEmpty() }
            if (recordId == null) {
                RecordingHttpApiLogger.success(
                    api = API_ACTIVE,
                    method = METHOD_GET,
                    path = PATH_ACTIVE,
                    startedAtMs = startedAt,
                    extra = "active=false reason=missing_record_id"
                )
                return null
            }
            // Each string field is trimmed and blanks become null, so downstream code needs only a
            // null test; the sequence numbers and the preview flag are passed through as received.
            val activeRecording = ActiveRecording(
                recordId = recordId,
                sourceType = payload.sourceType?.trim()?.takeIf(String::isNotEmpty),
                sessionId = payload.sessionId?.trim()?.takeIf(String::isNotEmpty),
                resumeToken = payload.resumeToken?.trim()?.takeIf(String::isNotEmpty),
                streamEndpoint = payload.streamEndpoint?.trim()?.takeIf(String::isNotEmpty),
                contiguousAckSequence = payload.contiguousAckSequence,
                lastDurableSequence = payload.lastDurableSequence,
                recoveryState = payload.recoveryState?.trim()?.takeIf(String::isNotEmpty),
                errorCode = payload.errorCode?.trim()?.takeIf(String::isNotEmpty),
                previewContinuationTipVisible = payload.previewContinuationTipVisible,
                businessScope = activeBusinessScope(payload)
            )
            RecordingHttpApiLogger.success(
                api = API_ACTIVE,
                method = METHOD_GET,
                path = PATH_ACTIVE,
                startedAtMs = startedAt,
                extra = buildString {
                    // The resume token and endpoint appear only as presence flags, and ids go
                    // through shortId, so this line never writes the raw token value.
                    append("active=true recordId=")
                    append(RecordingHttpApiLogger.shortId(activeRecording.recordId))
                    append(" sourceType=")
                    // After normalisation these fields are either null or non-blank, so the
                    // isNotBlank check only turns null into a dash.
                    append(activeRecording.sourceType?.takeIf(String::isNotBlank) ?: "-")
                    append(" realtime=")
                    append(activeRecording.isRealtime)
                    append(" sessionId=")
                    append(RecordingHttpApiLogger.shortId(activeRecording.sessionId))
                    append(" resumeTokenPresent=")
                    append(RecordingHttpApiLogger.present(activeRecording.resumeToken))
                    append(" endpointPresent=")
                    append(RecordingHttpApiLogger.present(activeRecording.streamEndpoint))
                    append(" ack=")
                    append(activeRecording.contiguousAckSequence)
                    append(" durable=")
                    append(activeRecording.lastDurableSequence)
                    append(" recovery=")
                    append(activeRecording.recoveryState?.takeIf(String::isNotBlank) ?: "-")
                    append(" error=")
                    append(activeRecording.errorCode?.takeIf(String::isNotBlank) ?: "-")
                    append(" previewTip=")
                    append(activeRecording.previewContinuationTipVisible)
                }
            )
            return activeRecording
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_ACTIVE,
                method = METHOD_GET,
                path = PATH_ACTIVE,
                startedAtMs = startedAt,
                throwable = error
            )
            throw error
        }
    }

    /**
     * Builds the start request from the optional scope and template binding; when both are null,
     * every argument-derived field except sessionTypeId is null.
     */
    suspend fun startRecording(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null
    ): StartRecordingRemoteResult {
        val startedAt = System.currentTimeMillis()
        // Normalized once here and reused for every template field and for the templateBinding
        // flag in the log details.
        val normalizedTemplateBinding = templateBinding?.normalized()
        val requestBody = RecordsStartRequestDto(
            sessionTypeId = sessionTypeId,
            recordBizType = businessScope?.recordBizType,
            customerId = businessScope?.customerId,
            templateSource = normalizedTemplateBinding?.source,
            templateId = normalizedTemplateBinding?.templateId,
            selectedPageId = normalizedTemplateBinding?.templateId,
            styleTemplateId = normalizedTemplateBinding?.templateId,
            templateCode = normalizedTemplateBinding?.templateCode,
            templateName = normalizedTemplateBinding?.templateName,
            cardType = normalizedTemplateBinding?.cardType,
            sceneId = normalizedTemplateBinding?.sceneId,
            sceneName = normalizedTemplateBinding?.sceneName,
            sourceDeliverableId = normalizedTemplateBinding?.deliverableId
        )
        // Built once and reused in the request, success, rejection and failure logs, so every log
        // line for this call carries the same context.
        val requestDetails = formatStartRequestDetails(requestBody, normalizedTemplateBinding != null)
        RecordingHttpApiLogger.request(
            api = API_RECORDS_START,
            method = METHOD_POST,
            path = PATH_RECORDS_START,
            extra = requestDetails
        )

        try {
            val response = api().recordsStart(requestBody)
            // A business success without a usable record id becomes an exception, which the catch
            // logs as a failure and rethrows; it never becomes a Success with an empty id.
            if (response.isBizSuccess()) {
                val payload = response.payload()
                val recordId = payload?.recordId?.trim()?.takeIf { it.isNotEmpty() }
                if (recordId == null) {
                    error("开始录音成功但无 recordId")
                }
                RecordingHttpApiLogger.success(
                    api = API_RECORDS_START,
                    method = METHOD_POST,
                    path = PATH_RECORDS_START,
                    startedAtMs = startedAt,
                    extra = "recordId=${RecordingHttpApiLogger.shortId(recordId)} $requestDetails"
                )
                return StartRecordingRemoteResult.Success(recordId)
            }

            // Checked only after the success test fails, so a conflict is returned as a value for
            // the caller to resolve instead of being thrown.
            if (response.isRecordingConflictResponse()) {
                RecordingHttpApiLogger.rejected(
                    api = API_RECORDS_START,
                    method = METHOD_POST,
                    path = PATH_RECORDS_START,
                    startedAtMs = startedAt,
                    root = response.toDiagnosticJson(),
                    outcome = "recording_conflict",
                    extra = requestDetails
                )
                return StartRecordingRemoteResult.Conflict
            }

            RecordingHttpApiLogger.rejected(
                api = API_RECORDS_START,
                method = METHOD_POST,
                path = PATH_RECORDS_START,
                startedAtMs = startedAt,
                root = response.toDiagnosticJson(),
                extra = requestDetails
            )
            // This call must throw, because the function returns a result and no return follows
            // it; any other rejection leaves as an exception, logged here as rejected and then
            // again as a failure by the catch.
            RecordingHttpApiLogger.responseError(response.bizMessage("开始录音会话失败"))
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_RECORDS_START,
                method = METHOD_POST,
                path = PATH_RECORDS_START,
                startedAtMs = startedAt,
                throwable = error,
                extra = requestDetails
            )
            throw error
        }
    }

    /**
     * Reports a finished recording. It returns normally only when the server accepts the request,
     * and throws on rejection or error.
     */
    suspend fun completeRecording(
        recordId: String,
        audioDir: String,
        durationSeconds: Long? = null,
        authContext: RecordingAuthContext? = null
    ) {
        val startedAt = System.currentTimeMillis()
        val requestBody = RecordsCompleteRequestDto(
            recordId = recordId,
            audioDir = audioDir,
            durationSeconds = durationSeconds
        )
        val requestDetails = formatCompleteRequestDetails(requestBody)
        RecordingHttpApiLogger.request(
            api = API_RECORDS_COMPLETE,
            method = METHOD_POST,
            path = PATH_RECORDS_COMPLETE,
            extra = requestDetails
        )

        try {
            val response = api().recordsComplete(
                body = requestBody,
                authTokenOverride = authContext?.bearerToken
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let(::AuthTokenOverride)
            )
            if (!response.isBizSuccess()) {
                val responseJson = response.toDiagnosticJson()
                RecordingHttpApiLogger.rejected(
                    api = API_RECORDS_COMPLETE,
                    method = METHOD_POST,
                    path = PATH_RECORDS_COMPLETE,
                    startedAtMs = startedAt,
                    root = responseJson,
                    extra = requestDetails
                )
                // Throws, so the success below is logged only for an accepted response.
                RecordingHttpApiLogger.responseError(response.bizMessage("结束会话失败"))
            }
            RecordingHttpApiLogger.success(
                api = API_RECORDS_COMPLETE,
                method = METHOD_POST,
                path = PATH_RECORDS_COMPLETE,
                startedAtMs = startedAt,
                extra = requestDetails
            )
        } catch (error: Throwable) {
            RecordingHttpApiLogger.failure(
                api = API_RECORDS_COMPLETE,
                method = METHOD_POST,
                path = PATH_RECORDS_COMPLETE,
                startedAtMs = startedAt,
                throwable = error,
                extra = requestDetails
            )
            throw error
        }
    }

    /**
     * Builds the audio directory path for a record with the id inserted untrimmed; for recordId
     * "r1" the result is "bean/record/audio/r1/", with a trailing slash.
     */
    fun recordAudioDirPath(recordId: String): String = "bean/record/audio/$recordId/"

    private fun formatStartRequestDetails(request: RecordsStartRequestDto, hasTemplateBinding: Boolean): String {
        // Logs the sourceType the DTO holds as built; startRecording passes no sourceType when it
        // builds the request.
        return "sessionTypeId=${request.sessionTypeId} sourceType=${request.sourceType} templateBinding=$hasTemplateBinding"
    }

    private fun formatCompleteRequestDetails(request: RecordsCompleteRequestDto): String {
        // A null duration is logged as -1 so the field always appears, for example
        // durationSeconds=-1 when the caller omitted it.
        return "recordId=${RecordingHttpApiLogger.shortId(request.recordId)} audioDir=${RecordingHttpApiLogger.clean(request.audioDir)} durationSeconds=${request.durationSeconds ?: -1L}"
    }

    // Only known business types yield a scope; a customer scope also needs a positive customer id.
    private fun activeBusinessScope(payload: ActiveRecordingDto): RecordingBusinessScope? {
        val bizType = payload.recordBizType?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Uppercasing with Locale.ROOT makes the match case-insensitive whatever the device
        // locale, yet the scope keeps the trimmed original text: " work_record " matches
        // WORK_RECORD and yields recordBizType "work_record".
        return when (bizType.uppercase(Locale.ROOT)) {
            "CUSTOMER" -> payload.customerId
                ?.takeIf { it > 0 }
                ?.let { customerId -> RecordingBusinessScope(recordBizType = bizType, customerId = customerId) }
            "PENDING_CUSTOMER",
            "WORK_RECORD" -> RecordingBusinessScope(recordBizType = bizType)
            else -> null
        }
    }
}
