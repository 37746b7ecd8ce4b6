package com.bean.client.files.ui

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyResponse
import com.bean.client.data.remote.dto.RecordingLoadingRequestDto
import com.bean.client.deliverables.DeliverableSourceFormatter
import com.bean.client.deliverables.DeliverablesMapper
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

@AndroidEntryPoint
class FileDetailActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFileDetailBinding

    @Inject
    lateinit var deliverablesApi: DeliverablesApiService
    private var detailLoadInFlight = false
    private var generatingRefreshInFlight = false
    private var deliverableId = ""
    private var recordId = ""
    private var fallbackTitle = ""
    private var fallbackDateTime = ""
    private var fallbackSize = ""
    private var fallbackSourceText = ""

    private fun showGenerating(entity: ArtifactDetailEntityDto?) {
        // Keyed per deliverable. If the entity has no id, the activity's deliverableId is used.
        trackProductAnalyticsOnce(
            key = "product_generating:${entity?.deliverableId.orEmpty().ifEmpty { deliverableId }}",
            event = "product_generating_view",
            props = productAnalyticsProperties(entity) + mapOf(
                "front_status" to "generating",
            ),
        )
        binding.previewContainer.visibility = View.GONE
        binding.generatingContainer.visibility = View.VISIBLE
        binding.successAiDisclaimer.visibility = View.GONE
        binding.topGradient.visibility = View.GONE
        binding.processingBottomGradient.visibility = View.VISIBLE
        val title = entity?.title?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallbackTitle.ifEmpty { getString(R.string.file_detail_title) }
        binding.generatingTitle.text = title
        val time = entity?.time?.trim()?.takeIf { it.isNotEmpty() }?.let { DeliverablesMapper.formatDateTime(it) }
            ?: fallbackDateTime
        binding.generatingTime.text = time
        val source = entity?.let { detailSourceLabel(it) }
            ?.takeIf { it.isNotEmpty() }
            ?: DeliverableSourceFormatter.sourceLabel(fallbackSourceText, recordId)
        // Unlike the title, the stored fallback size wins over the entity's size text and bytes.
        val size = fallbackSize.ifEmpty { entity?.fileSizeText?.trim().orEmpty().ifEmpty { formatSizeBytes(entity?.sizeBytes) } }
        binding.generatingSource.text = source
        binding.generatingSize.text = size
        binding.generatingSource.visibility = if (source.isNotBlank()) View.VISIBLE else View.GONE
        binding.generatingSize.visibility = if (size.isNotBlank()) View.VISIBLE else View.GONE
        ensureGeneratingFallbackSession()
        renderGeneratingProgress(force = true)
        // Posted so the first poll runs after showGenerating returns and the generating container
        // is already visible.
        binding.root.post { refreshGeneratingDetailIfNeeded(force = true) }
    }

    // Polls the generation progress copy while the generating view is shown; falls back to a detail reload.
    private fun refreshGeneratingDetailIfNeeded(force: Boolean = false) {
        // force skips only the detailLoadInFlight check. An active poll always blocks a second
        // one.
        if (
            binding.generatingContainer.visibility != View.VISIBLE ||
            deliverableId.isBlank() ||
            (!force && detailLoadInFlight) ||
            generatingRefreshInFlight
        ) return
        lifecycleScope.launch {
            generatingRefreshInFlight = true
            try {
                val response = deliverablesApi.recordsLoading(
                    RecordingLoadingRequestDto(deliverableId = deliverableId),
                )
                // A "404" business code means the loading copy is gone. The screen closes with a
                // toast instead of falling back to a detail reload.
                response.loadingCopyUnavailableMessage()?.let { message ->
                    toastLoadingCopyUnavailableAndFinish(message)
                    return@launch
                }
                if (!response.isBusinessSuccess()) {
                    // error() throws IllegalStateException. The catch below then logs it and
                    // reloads the detail.
                    error(response.loadingCopyMessage(getString(R.string.file_detail_load_failed)))
                }
                val copy = response.entity?.loadingFor("DELIVERABLE_GENERATION")
                    ?.toDomainLoadingCopy()
                when {
                    // A missing or completed copy means generation progress is unknown or done, so
                    // the full detail is reloaded without a spinner.
                    copy == null -> loadDetail(showProgress = false)
                    copy.complete == true -> loadDetail(showProgress = false)
                    else -> applyGeneratingLoadingCopy(copy)
                }
            } catch (error: Exception) {
                error.loadingCopyUnavailableMessage()?.let { message ->
                    toastLoadingCopyUnavailableAndFinish(message)
                    return@launch
                }
                Log.w("FileDetailActivity", "event=loading_copy_poll_failed message=${error.message.orEmpty()}")
                loadDetail(showProgress = false)
            } finally {
                // Reset in finally so that a failed or early-returning poll does not block later
                // polls.
                generatingRefreshInFlight = false
            }
        }
    }

    private fun toastLoadingCopyUnavailableAndFinish(message: String) {
        BeanToast.makeText(
            this,
            message.trim().ifEmpty { getString(R.string.file_detail_load_failed) },
            Toast.LENGTH_SHORT,
        ).show()
        finish()
    }

    private fun RecordingLoadingCopyResponse.isBusinessSuccess(): Boolean {
        // Either the success flag or the "10000" code counts as success.
        return success == true || code?.trim() == "10000"
    }

    private fun RecordingLoadingCopyResponse.loadingCopyUnavailableMessage(): String? {
        if (code?.trim() == "404") return loadingCopyMessage(getString(R.string.file_detail_load_failed))
        return null
    }

    private fun RecordingLoadingCopyResponse.loadingCopyMessage(fallback: String): String {
        // Blank texts count as absent, so msg, then message, then fallback.
        return msg?.trim()?.takeIf { it.isNotEmpty() }
            ?: message?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallback
    }

    /**
     * Only HTTP errors are examined. A 404 is recognised either by the HTTP status or by a "404"
     * code in the error body, and the body's msg, then message, is used. If the body is not JSON
     * or has no text, a 404 status still yields the default failure string. Any other error
     * returns null, so the caller logs it and reloads the detail.
     */
    private fun Throwable.loadingCopyUnavailableMessage(): String? {
        val httpException = this as? HttpException ?: return null
        val body = httpException.response()?.errorBody()?.string().orEmpty()
        return runCatching {
            val json = JSONObject(body)
            val code = json.optString("code").takeUnless { it.isBlank() }
            when {
                httpException.code() == 404 || code == "404" -> {
                    json.optString("msg").takeUnless { it.isBlank() }
                        ?: json.optString("message").takeUnless { it.isBlank() }
                }
                else -> null
            }
        }.getOrNull() ?: if (httpException.code() == 404) {
            getString(R.string.file_detail_load_failed)
        } else {
            null
        }
    }
}
