package com.bean.client.files.ui

import android.app.Dialog
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.ApiConstants
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.DeliverableTitleUpdateRequestDto
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.presentAIProcessingAuthorizationIfNeeded
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.applyBeanAppDialogInputStyle
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    private lateinit var binding: ActivityFileDetailBinding
    private var aiProcessingAuthorizationDialog: Dialog? = null

    @Inject
    lateinit var deliverablesApi: DeliverablesApiService

    private var deliverableId: String = ""
    private var cardType: String = ""
    private var fallbackTitle: String = ""
    private var fallbackStatus: String = ""
    private var fallbackRawStatus: String = ""
    private var fallbackRetryable: Boolean? = null
    private var fallbackRegeneratable: Boolean? = null
    private var exploreMode: Boolean = false
    private var isSampleOrGuide: Boolean = false
    private var detail: ArtifactDetailEntityDto? = null

    private fun showEditTitleDialog() {
        if (showSampleGuideEditBlockedToast()) return

        // The loaded detail's id wins; the stored deliverableId is used only when the detail is
        // missing or its id is empty.
        val id = detail?.deliverableId.orEmpty().ifEmpty { deliverableId }
        if (id.isBlank()) return
        val editText = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            isSingleLine = false
            maxLines = 2
            setText(binding.successTitle.text)
            setSelection(text?.length ?: 0)
            setHint(R.string.file_detail_edit_title_hint)
        }
        editText.applyBeanAppDialogInputStyle(false, 2)
        showBeanAppActionDialog(
            title = getString(R.string.file_detail_edit_title),
            contentView = editText,
            buttons = listOf(
                BeanAppDialogButton(getString(android.R.string.cancel), BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton(getString(android.R.string.ok)) {
                    updateTitle(id, editText.text?.toString().orEmpty())
                }
            )
        )
    }

    private fun updateTitle(id: String, rawTitle: String) {
        // The title is trimmed, so a whitespace-only entry gets the empty-title toast and sends no
        // request.
        val newTitle = rawTitle.trim()
        if (newTitle.isBlank()) {
            BeanToast.makeText(this, R.string.file_detail_edit_title_empty, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            binding.progress.visibility = View.VISIBLE
            try {
                val response = deliverablesApi.updateDeliverableTitle(
                    DeliverableTitleUpdateRequestDto(id, newTitle)
                )
                // The server reports success either by result code or by flag.
                val success = response.code == "10000" || response.success == true
                if (success) {
                    // The view, the fallback title and the cached detail are all updated, so later
                    // reads agree on the new title.
                    binding.successTitle.text = newTitle
                    fallbackTitle = newTitle
                    detail = detail?.copy(title = newTitle)
                    // The result is set only on success, and it carries the id and the new title
                    // for the caller.
                    setResult(
                        RESULT_OK,
                        Intent()
                            .putExtra("title_updated", true)
                            .putExtra("deliverable_id", id)
                            .putExtra("title", newTitle)
                    )
                }
                BeanToast.makeText(
                    this@FileDetailActivity,
                    if (success) R.string.file_detail_edit_title_success else R.string.file_detail_edit_title_failed,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (_: Exception) {
                // Any thrown exception is reported with the same failure toast as an unsuccessful
                // response.
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_edit_title_failed, Toast.LENGTH_SHORT).show()
            } finally {
                // The progress indicator is hidden on every path, including after an exception.
                binding.progress.visibility = View.GONE
            }
        }
    }

    private var regenerationSubmitting: Boolean = false

    private fun retryDeliverable() {
        if (exploreMode) return
        if (regenerationSubmitting) return
        // Both sources can be null; the checks below then rely on the fallback fields.
        val current = detail ?: fallbackDetailEntity()
        if (isSampleOrGuide) {
            BeanToast.makeText(this, R.string.file_detail_sample_retry_blocked, Toast.LENGTH_SHORT).show()
            return
        }
        // Only an explicit false blocks regeneration; a null value, meaning the flag is unknown,
        // lets the request go ahead.
        val regeneratable = current?.regeneratable ?: fallbackRegeneratable
        if (regeneratable == false) {
            BeanToast.makeText(this, regenerationUnavailableMessage(current), Toast.LENGTH_SHORT).show()
            return
        }
        val action = FileDetailRegenerationPolicy.action(
            status = current?.status ?: fallbackStatus,
            taskStatus = current?.taskStatus ?: fallbackRawStatus
        )
        // The retryable flag matters only for the retry-failed action; other actions skip this
        // check.
        if (action == FileDetailRegenerationPolicy.Action.RetryFailedDeliverable) {
            val retryable = current?.retryable ?: fallbackRetryable
            if (retryable == false) {
                BeanToast.makeText(this, R.string.file_detail_regenerate_unavailable, Toast.LENGTH_SHORT).show()
                return
            }
        }
        val id = detail?.deliverableId.orEmpty().ifEmpty { deliverableId }
        val resolvedCardType = detail?.cardType.orEmpty().ifEmpty { cardType }
        // Regeneration needs both an id and a card type; if either is blank, nothing happens and
        // no message is shown.
        if (id.isBlank() || resolvedCardType.isBlank()) return
        // This is tracked before authorization, so a click is recorded even when the user then
        // declines.
        BeanAnalytics.track(
            "product_regenerate_click",
            productAnalyticsProperties(detail) + mapOf("source" to "file_detail")
        )
        // Submission runs only from the accept callback; declining shows a toast and submits
        // nothing.
        presentGenerationAuthorizationIfNeeded {
            submitRegenerationAfterAuthorization(action, id, resolvedCardType, current)
        }
    }

    private fun presentGenerationAuthorizationIfNeeded(acceptedAction: () -> Unit) {
        val existing = aiProcessingAuthorizationDialog
        // While an authorization dialog is showing, a second tap returns here instead of stacking
        // another dialog.
        if (existing?.isShowing == true) return
        val dialog = presentAIProcessingAuthorizationIfNeeded(
            source = AIProcessingAuthorizationSource.Generation,
            dialogTitle = getString(R.string.file_detail_ai_processing_authorization_title),
            dialogMessage = getString(R.string.file_detail_ai_processing_authorization_message),
            declineText = getString(R.string.file_detail_ai_processing_authorization_decline),
            agreeText = getString(R.string.file_detail_ai_processing_authorization_agree),
            privacyTermsUrl = ApiConstants.PRIVACY_POLICY_URL,
            onDeclined = {
                BeanToast.makeText(
                    this@FileDetailActivity,
                    R.string.file_detail_ai_processing_authorization_declined_toast,
                    Toast.LENGTH_SHORT
                ).show()
            },
            onAccepted = acceptedAction,
            onDismissed = { aiProcessingAuthorizationDialog = null },
        )
        // A null result leaves the stored reference as it was; onDismissed clears it, so the guard
        // above stops blocking once the dialog closes.
        dialog?.let { aiProcessingAuthorizationDialog = it }
    }
}
