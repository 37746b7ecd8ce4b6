package com.bean.client.files.ui

import android.util.Log
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    @Inject
    lateinit var deliverablesApi: DeliverablesApiService

    private lateinit var binding: ActivityFileDetailBinding
    private var previewUrl: String = ""
    private var sourceUrl: String = ""
    private var deliverableId: String = ""
    private var recordId: String = ""
    private var cardType: String = ""
    private var fallbackStatus: String = ""
    private var detail: ArtifactDetailEntityDto? = null
    private var detailLoadInFlight: Boolean = false

    private fun loadDetail(showProgress: Boolean) {
        // A blank id sends no request.
        if (deliverableId.isBlank()) {
            if (renderFallbackDetailIfAvailable()) return
            trackDeliverableOpenFailed("MISSING_DELIVERABLE_ID", "deliverableId is required")
            binding.body.text = getString(R.string.file_detail_load_failed)
            return
        }
        // Repeated calls are dropped while a request is running. The flag is cleared in finally,
        // so a failed or rejected load never leaves it stuck.
        if (detailLoadInFlight) return
        lifecycleScope.launch {
            detailLoadInFlight = true
            if (showProgress) binding.progress.visibility = View.VISIBLE
            try {
                requestTemporaryTokenIfNeeded()
                val response = deliverablesApi.artifactDetail(deliverableId)
                val entity = response.entity
                // "10000" is the server's success code
                if (response.code == "10000" && entity != null) {
                    detail = entity
                    // Order is status, then taskStatus, then the earlier value. For example,
                    // status "" and taskStatus "RUNNING" give "RUNNING".
                    fallbackStatus = entity.status.orEmpty()
                        .ifEmpty { entity.taskStatus.orEmpty() }
                        .ifEmpty { fallbackStatus }
                    // A blank title falls back to fileName. If both are null, the current toolbar
                    // title is kept.
                    binding.toolbar.title = entity.title?.takeIf { it.isNotBlank() }
                        ?: entity.fileName
                        ?: binding.toolbar.title
                    sourceUrl = entity.artifactUrl.orEmpty()
                    previewUrl = previewUrlFor(entity)
                    // A null or empty recordId or cardType keeps the value already held.
                    recordId = entity.recordId?.takeIf { it.isNotEmpty() } ?: recordId
                    cardType = entity.cardType?.takeIf { it.isNotEmpty() } ?: cardType
                    // Logs only the last 8 characters of the id and the first 80 of each URL.
                    Log.i(
                        "FileDetailActivity",
                        "event=artifact_detail_loaded deliverableId=${deliverableId.takeLast(8)} cardType=${entity.cardType.orEmpty()} mime=${entity.mimeType.orEmpty()} status=${entity.status.orEmpty()} taskStatus=${entity.taskStatus.orEmpty()} artifactUrl=${entity.artifactUrl?.take(80).orEmpty()} previewUrl=${entity.artifactPreviewUrl?.take(80).orEmpty()} previewImageUrl=${entity.artifactPreviewImageUrl?.take(80).orEmpty()}",
                    )
                    if (isGenerating(entity)) {
                        showGenerating(entity)
                    } else {
                        showPreviewContainer()
                        renderPreview(entity)
                    }
                    return@launch
                }
                // Cached fallback data wins over the server's rejection, and in the catch below
                // over an exception. Failure is only tracked when no fallback exists.
                if (renderFallbackDetailIfAvailable()) return@launch
                // A blank server code is reported as ARTIFACT_DETAIL_REJECTED.
                val code = response.code.orEmpty().ifBlank { "ARTIFACT_DETAIL_REJECTED" }
                trackDeliverableOpenFailed(code, response.msg.orEmpty())
                // A visible generating view is left in place rather than replaced by error text.
                if (binding.generatingContainer.isVisible) return@launch
                showText(response.msg?.takeIf { it.isNotBlank() } ?: getString(R.string.file_detail_load_failed))
            } catch (err: Exception) {
                if (renderFallbackDetailIfAvailable()) return@launch
                trackDeliverableOpenFailed(err.javaClass.simpleName, err.message.orEmpty())
                if (!binding.generatingContainer.isVisible) {
                    showText(err.message ?: getString(R.string.file_detail_load_failed))
                }
            } finally {
                detailLoadInFlight = false
                if (showProgress) binding.progress.visibility = View.GONE
            }
        }
    }

    /**
     * Applies the same state updates as a successful load, without logging. Returns false and
     * changes nothing when no fallback entity exists.
     */
    private fun renderFallbackDetailIfAvailable(): Boolean {
        val entity = fallbackDetailEntity() ?: return false
        detail = entity
        fallbackStatus = entity.status.orEmpty()
            .ifEmpty { entity.taskStatus.orEmpty() }
            .ifEmpty { fallbackStatus }
        binding.toolbar.title = entity.title?.takeIf { it.isNotBlank() }
            ?: entity.fileName
            ?: binding.toolbar.title
        sourceUrl = entity.artifactUrl.orEmpty()
        previewUrl = previewUrlFor(entity)
        recordId = entity.recordId?.takeIf { it.isNotEmpty() } ?: recordId
        cardType = entity.cardType?.takeIf { it.isNotEmpty() } ?: cardType
        if (isGenerating(entity)) {
            showGenerating(entity)
        } else {
            showPreviewContainer()
            renderPreview(entity)
        }
        return true
    }

}
