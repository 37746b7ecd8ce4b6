package com.bean.client.files.ui

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.analytics.MeetingTrace
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.DeliverableRetryRequestDto
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import com.bean.client.data.session.SessionRepository
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {
    @Inject lateinit var deliverablesApi: DeliverablesApiService
    @Inject lateinit var authApi: AuthApiService
    @Inject lateinit var sessionRepository: SessionRepository

    private var recordId: String = ""
    private var regenerationSubmitting: Boolean = false

    private fun submitRegenerationAfterAuthorization(
        action: FileDetailRegenerationPolicy.Action,
        deliverableId: String,
        cardType: String,
        current: ArtifactDetailEntityDto?,
    ) {
        // Blocks a second tap while a request is in flight. The flag is cleared in the finally
        // block on success, failure and cancellation alike.
        if (regenerationSubmitting) return
        setRegenerationSubmitting(true)
        lifecycleScope.launch {
            try {
                // Runs before either API call, so a missing token fails the whole submission and
                // only the failure toast is shown.
                requestTemporaryTokenIfNeeded()
                when (action) {
                    FileDetailRegenerationPolicy.Action.RetryFailedDeliverable -> {
                        val response = deliverablesApi.retryDeliverable(DeliverableRetryRequestDto(deliverableId, cardType))
                        if (!response.isBusinessSuccess()) {
                            // error() throws, and the catch below swallows it. The server message
                            // is never shown, only the generic failure toast.
                            error(response.failureMessage("retry failed"))
                        }
                    }
                    FileDetailRegenerationPolicy.Action.SubmitGeneration -> {
                        // Prefers the entity's own non-blank record id and falls back to this
                        // screen's record id. If both are blank, the check below throws.
                        val resolvedRecordId = current?.recordId?.takeIf { it.isNotBlank() } ?: recordId
                        check(resolvedRecordId.isNotBlank()) { "record id is missing" }
                        val prompt = regeneratePrompt(resolvedRecordId, cardType, current)
                        val response = deliverablesApi.createDeliverables(
                            arrayOf(
                                DeliverablesCreateRequest(
                                    recordId = resolvedRecordId,
                                    intent = cardType,
                                    sourceText = prompt,
                                    clientTraceId = MeetingTrace.traceIdForRecord(resolvedRecordId),
                                ),
                            ),
                        )
                        if (!isSuccessful(response.code, response.success)) {
                            error(response.msg?.trim()?.takeIf { it.isNotEmpty() } ?: "generation failed")
                        }
                        // Tracked only after the server accepts the request, always with a single
                        // product.
                        BeanAnalytics.track(
                            "product_generate_submit",
                            mapOf(
                                "record_id" to resolvedRecordId,
                                "product_count" to 1,
                                "product_types" to cardType,
                                "source" to "file_detail_regenerate",
                            ),
                        )
                    }
                }
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_retry_submitted, Toast.LENGTH_SHORT).show()
                // Reports to the launching screen that regeneration was submitted and for which
                // deliverable.
                setResult(RESULT_OK, Intent().putExtra("regeneration_submitted", true).putExtra("deliverable_id", deliverableId))
                finish()
            } catch (_: Exception) {
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_retry_failed, Toast.LENGTH_SHORT).show()
            } finally {
                setRegenerationSubmitting(false)
            }
        }
    }

    // Fetches and installs a temporary access token only when no stored or current token exists.
    private suspend fun requestTemporaryTokenIfNeeded() {
        if (sessionRepository.hasStoredToken() || !sessionRepository.currentRecordingAccessToken().isNullOrBlank()) return
        // A token already held in memory also counts, so no request is made.
        if (!AuthTokenHolder.get().isNullOrBlank()) return
        val response = authApi.temporaryToken()
        // The first non-null field wins, even when it is blank. A blank value then fails the check
        // below rather than falling through to later fields.
        val token =
            response.accessToken ?: response.token ?: response.entity?.accessToken ?: response.entity?.token
                ?: response.data?.accessToken ?: response.data?.token
        // Both a successful status and a non-blank token are required before anything is
        // installed.
        if (!isSuccessful(response.code, response.success) || token.isNullOrBlank()) {
            error(response.msg?.trim()?.takeIf { it.isNotEmpty() }
                ?: response.message?.trim()?.takeIf { it.isNotEmpty() }
                ?: "temporary token unavailable")
        }
        sessionRepository.installTemporaryAccessToken(token)
    }
}
