package com.bean.client.files.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.DeliverableIdRequestDto
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.showBeanAppActionDialog
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {
    private lateinit var binding: ActivityFileDetailBinding

    @Inject
    lateinit var deliverablesApi: DeliverablesApiService

    private var deliverableId = ""
    private var fallbackTitle = ""
    private var fallbackStatus = ""
    private var fallbackRegeneratePrompt = ""
    private var exploreMode = false
    private var isSampleOrGuide = false
    private var detail: ArtifactDetailEntityDto? = null
    private var regenerationSubmitting = false

    private suspend fun regeneratePrompt(
        recordId: String,
        cardType: String,
        current: ArtifactDetailEntityDto?,
    ): String {
        // A prompt from the loaded detail wins over the fallback one, and blank text counts as
        // absent. The default-copy request below runs only when both are missing.
        val regeneratePrompt = current?.regeneratePrompt?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallbackRegeneratePrompt.trim().takeIf { it.isNotEmpty() }
        if (regeneratePrompt != null) {
            return FileDetailRegenerationPolicy.resolvePrompt(regeneratePrompt = regeneratePrompt, defaultCopy = null)
        }
        val response = deliverablesApi.deliverableDefaultCopy(recordId)
        if (!isSuccessful(response.code, response.success)) {
            // Throws with the server message, or a generic one when that is blank, so the caller
            // decides what the user sees.
            throw IllegalStateException(response.msg?.trim()?.takeIf { it.isNotEmpty() } ?: "default copy unavailable")
        }
        // Card types are compared after trimming. If none matches, a null default copy is passed
        // to the policy.
        val entry = response.entity.orEmpty().firstOrNull { it.cardType?.trim() == cardType.trim() }
        return FileDetailRegenerationPolicy.resolvePrompt(
            regeneratePrompt = regeneratePrompt,
            defaultCopy = entry?.defaultCopy,
        )
    }

    private fun setRegenerationSubmitting(submitting: Boolean) {
        // All actions stay disabled while a regeneration request is pending, so no second action
        // starts alongside it.
        regenerationSubmitting = submitting
        binding.progress.visibility = if (submitting) View.VISIBLE else View.GONE
        listOf(
            binding.openButton,
            binding.retryButton,
            binding.shareButton,
            binding.successShareButton,
            binding.generatingShareButton,
            binding.moreButton,
            binding.generatingMoreButton,
            binding.editTitleButton,
        ).forEach { it.isEnabled = !submitting }
    }

    private fun regenerationUnavailableMessage(entity: ArtifactDetailEntityDto?): Int {
        // Locale.US keeps uppercasing stable, so "deleted" matches under any device locale.
        return when (entity?.sourceAudioStatus?.trim()?.uppercase(Locale.US)) {
            "DELETED" -> R.string.file_detail_source_audio_deleted_retry_blocked
            "PURGED" -> R.string.file_detail_source_audio_purged_retry_blocked
            else -> R.string.file_detail_regenerate_unavailable
        }
    }

    private fun deleteDeliverable() {
        // Explore mode exits silently. The sample/guide toast shows only outside explore mode
        // because of the short-circuit.
        if (exploreMode || showSampleGuideEditBlockedToast()) return
        // Prefers the id from loaded detail and falls back to the id this screen was opened with.
        val id = detail?.deliverableId.orEmpty().ifEmpty { deliverableId }
        if (id.isBlank()) return
        BeanAnalytics.track(
            "product_delete_click",
            productAnalyticsProperties(detail) + mapOf("source" to "file_detail"),
        )
        showBeanAppActionDialog(
            context = this,
            title = getString(R.string.file_detail_delete_confirm_title),
            message = getString(
                R.string.file_detail_delete_confirm_message,
                detail?.title?.trim()?.takeIf { it.isNotEmpty() } ?: fallbackTitle.ifBlank { getString(R.string.file_detail_title) },
            ),
            buttons = listOf(
                BeanAppDialogButton(getString(R.string.file_detail_delete_cancel_action), BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton(getString(R.string.file_detail_delete_confirm_action), BeanAppDialogButtonRole.Destructive) { _ ->
                    BeanAnalytics.track(
                        "product_move_to_recycle_confirm",
                        productAnalyticsProperties(detail) + mapOf("source" to "file_detail"),
                    )
                    performDeleteDeliverable(id)
                },
            ),
        )
    }

    private fun performDeleteDeliverable(id: String) {
        lifecycleScope.launch {
            binding.progress.visibility = View.VISIBLE
            try {
                val response = deliverablesApi.deleteDeliverable(DeliverableIdRequestDto(id))
                // Deletion is judged by its own rule: code "10000", success, or entity true. Code
                // "200" alone does not count here, unlike isSuccessful.
                val ok = response.code == "10000" || response.success == true || response.entity == true
                BeanToast.makeText(
                    this@FileDetailActivity,
                    if (ok) R.string.file_detail_deleted else R.string.file_detail_delete_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                if (ok) {
                    // The deleted flag and id let the caller drop this item from its list. The
                    // activity finishes only on success, and stays open on failure.
                    setResult(
                        Activity.RESULT_OK,
                        Intent()
                            .putExtra("deliverable_deleted", true)
                            .putExtra("deliverable_id", id),
                    )
                    finish()
                }
            } catch (e: Exception) {
                BeanToast.makeText(this@FileDetailActivity, R.string.file_detail_delete_failed, Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, failure and exception, so the spinner never stays visible.
                binding.progress.visibility = View.GONE
            }
        }
    }

    private fun isSuccessful(code: String?, success: Boolean?): Boolean {
        return code == "10000" || code == "200" || success == true
    }

    /**
     * True means the action is blocked and the toast was shown. Callers return early.
     */
    private fun showSampleGuideShareBlockedToast(): Boolean {
        if (!isSampleOrGuide) return false
        BeanToast.makeText(this, R.string.file_detail_sample_share_blocked, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun showSampleGuideDownloadBlockedToast(): Boolean {
        if (!isSampleOrGuide) return false
        BeanToast.makeText(this, R.string.file_detail_sample_download_blocked, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun showSampleGuideEditBlockedToast(): Boolean {
        if (!isSampleOrGuide) return false
        BeanToast.makeText(this, R.string.file_detail_sample_edit_blocked, Toast.LENGTH_SHORT).show()
        return true
    }

    private fun isCurrentDeliverableInProgress(): Boolean {
        // Fallback status is consulted only while no detail has been loaded.
        return detail?.let { isGenerating(it) }
            ?: (fallbackStatus == "生成中" || isInProgressStatus(fallbackStatus))
    }
}
