package com.bean.client.files.ui

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFileDetailBinding

    private var recordId: String = ""
    private var deliverableId: String = ""
    private var cardType: String = ""
    private var deliverableOpenSucceededTraced: Boolean = false
    private var detail: ArtifactDetailEntityDto? = null
    private var previewLoadSeq: Long = 0L
    private var previewUrl: String = ""
    private var fullscreenPreviewUrls: List<String> = emptyList()

    /**
     * Both events use the entity's ids and type when they are non-empty, and fall back to this
     * screen's own fields otherwise. The product event is limited by its key. The trace event is
     * limited by the flag below.
     */
    private fun trackDeliverableOpenSucceeded(entity: ArtifactDetailEntityDto) {
        trackProductAnalyticsOnce(
            key = "product_result:${entity.deliverableId.orEmpty().ifEmpty { deliverableId }}",
            event = "product_result_view",
            props = productAnalyticsProperties(entity) + mapOf(
                "front_status" to "success",
            ),
        )
        // The flag is kept per activity instance. Opening the same deliverable again in a new
        // instance traces it again.
        if (deliverableOpenSucceededTraced) return
        deliverableOpenSucceededTraced = true
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "deliverable_open_succeeded",
                traceId = MeetingTrace.traceIdForRecord(entity.recordId.orEmpty().ifEmpty { recordId }),
                recordId = entity.recordId.orEmpty().ifEmpty { recordId },
                deliverableId = entity.deliverableId.orEmpty().ifEmpty { deliverableId },
                triggerSource = "MANUAL_DELIVERABLE",
                artifactType = entity.cardType.orEmpty().ifEmpty { cardType },
                stage = "DELIVERABLE",
                status = "SUCCEEDED",
                properties = mapOf("artifact_type" to entity.mimeType.orEmpty().ifBlank { entity.cardType.orEmpty().ifBlank { cardType } }),
            ),
        )
    }

    /**
     * The failure trace has no once-guard, so it is sent on every call. The product event's key
     * uses errorCode when deliverableId is blank, which allows one event per distinct code.
     */
    private fun trackDeliverableOpenFailed(errorCode: String, errorMessage: String) {
        trackProductAnalyticsOnce(
            key = "product_failed:${deliverableId.ifBlank { errorCode }}",
            event = "product_generate_failed_view",
            props = productAnalyticsProperties(detail) + mapOf(
                "front_status" to "failed",
                "error_code" to errorCode,
                "error_message" to errorMessage.take(120),
            ),
        )
        // In the trace, a blank errorCode becomes "DELIVERABLE_OPEN_FAILED" and the message is
        // sent in full. The product event above gets the raw code and at most 120 characters of
        // the message.
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = "deliverable_open_failed",
                traceId = MeetingTrace.traceIdForRecord(recordId),
                recordId = recordId,
                deliverableId = deliverableId,
                triggerSource = "MANUAL_DELIVERABLE",
                artifactType = cardType,
                stage = "DELIVERABLE",
                status = "FAILED",
                errorCode = errorCode.ifBlank { "DELIVERABLE_OPEN_FAILED" },
                errorMessage = errorMessage,
                properties = mapOf("artifact_type" to detail?.mimeType.orEmpty().ifBlank { cardType }),
            ),
        )
    }

    private fun renderInfographicPreview(entity: ArtifactDetailEntityDto) {
        val image = infographicImageFallbackUrl(entity)
        // This is assigned before the blank check, so a missing image also clears any earlier
        // previewUrl.
        previewUrl = image
        if (image.isNotBlank()) {
            // Only the first 80 characters of the URL are logged.
            Log.i(TAG, "event=infographic_image_preview url=${image.take(80)}")
            showSingleImagePreview(image)
        } else {
            showPreviewUnavailable("INFOGRAPHIC_PREVIEW_MISSING")
        }
    }

    private fun showSingleImagePreview(url: String) {
        binding.textContainer.isVisible = false
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.multiImagePreview.isVisible = false
        // Removing the list's children drops their click targets, because fullscreenPreviewUrls is
        // about to hold only this one URL.
        binding.multiImagePreview.removeAllViews()
        binding.imagePreview.isVisible = true
        binding.imagePreview.adjustViewBounds = true
        binding.imagePreview.scaleType = ImageView.ScaleType.FIT_CENTER
        // The params are reassigned, not just mutated, so the new 196dp starting height is
        // applied. That height stays in place until a loaded image gives its real size.
        binding.imagePreview.layoutParams = binding.imagePreview.layoutParams.apply {
            height = dp(196)
        }
        fullscreenPreviewUrls = listOf(url)
        enableFullscreenPreview(binding.imagePreview, 0)
        loadImagePreviewWithAuth(url)
    }

    private fun renderRemoteImagePreviewList(urls: List<String>) {
        // Entries are trimmed and blanks are dropped before building views. This keeps each view's
        // index equal to its position in fullscreenPreviewUrls.
        val safeUrls = urls.mapNotNull { it.trim().takeIf { url -> url.isNotEmpty() } }
        binding.textContainer.isVisible = false
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.imagePreview.isVisible = false
        binding.multiImagePreview.isVisible = true
        binding.multiImagePreview.removeAllViews()
        fullscreenPreviewUrls = safeUrls
        safeUrls.forEachIndexed { index, url ->
            val image = previewImageView(index)
            enableFullscreenPreview(image, index)
            binding.multiImagePreview.addView(image)
            val loader = Coil.imageLoader(image.context)
            loader.enqueue(
                ImageRequest.Builder(image.context)
                    .data(url)
                    .target(image)
                    .apply {
                        // Headers are built for each URL, so every image can carry its own request
                        // headers.
                        headers(OssRequestHeaders.coilHeadersForUrl(this@FileDetailActivity, url, "file_detail_ppt_preview_image"))
                        placeholder(R.drawable.ic_files_image_placeholder)
                        error(R.drawable.ic_files_image_placeholder)
                        crossfade(true)
                        // Once loaded, the view is resized from the drawable. On error the
                        // placeholder keeps the initial 196dp height.
                        listener(
                            onSuccess = { _, result ->
                                updatePreviewImageHeight(image, result.drawable)
                            },
                        )
                    }
                    .build(),
            )
        }
        maybeShowShareGuidePrompt()
    }

    private fun renderPptImagesFromArtifact(url: String) {
        previewLoadSeq++
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.imagePreview.isVisible = false
        binding.textContainer.isVisible = false
        binding.multiImagePreview.isVisible = true
        binding.multiImagePreview.removeAllViews()
        showTextInPreviewContainer(getString(R.string.file_detail_preview_extracting))
        lifecycleScope.launch {
        }
    }

    fun showFigmaFallbackPreviewList() {
        previewLoadSeq++
        binding.webPreviewContainer.isVisible = false
        binding.webPreview.isVisible = false
        binding.imagePreview.isVisible = false
        binding.textContainer.isVisible = false
        binding.multiImagePreview.isVisible = true
        binding.multiImagePreview.removeAllViews()
        val resources = listOf(
            R.drawable.files_figma_result_cover_ppt,
            R.drawable.files_figma_result_slide_iceberg,
            R.drawable.files_figma_result_slide_iceberg,
        )
        // These URIs are built in the same order as the views, so a tap at index i opens resource
        // i.
        fullscreenPreviewUrls = resources.map { resourceImageUri(it) }
        resources.forEachIndexed { index, res ->
            binding.multiImagePreview.addView(previewImageView(index, 196).apply {
                setImageResource(res)
                enableFullscreenPreview(this, index)
            })
        }
        maybeShowShareGuidePrompt()
    }

    /**
     * With no fixed height, bounds follow the image and it starts at 196dp so it can be resized
     * later. With a fixed height, the image is cropped to fill that height.
     */
    private fun previewImageView(index: Int, fixedHeightDp: Int? = null): ImageView {
        return ImageView(this).apply {
            adjustViewBounds = fixedHeightDp == null
            scaleType = if (fixedHeightDp == null) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            setBackgroundResource(R.drawable.bg_file_detail_preview_card)
            // This clips the image to the outline of the card background.
            clipToOutline = true
            contentDescription = getString(R.string.file_detail_preview_desc)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(fixedHeightDp ?: 196),
            ).apply {
                // Every image except the first gets a 10dp gap above it.
                if (index > 0) topMargin = dp(10)
            }
        }
    }

    private fun enableFullscreenPreview(imageView: ImageView, index: Int) {
        imageView.isClickable = true
        imageView.isFocusable = true
        imageView.setOnClickListener { openFullscreenImagePreview(index) }
    }

    private fun openFullscreenImagePreview(index: Int) {
        val urls = fullscreenPreviewUrls
            .mapNotNull { it.trim().takeIf { url -> url.isNotEmpty() } }
        // Blanks are filtered again here, and an index outside the filtered list does nothing.
        if (index !in urls.indices) return
        FullscreenImageViewerActivity.start(this, urls, index)
    }

    /**
     * Only the single-image view's click handler is reset. The views in the list are removed by
     * removeAllViews elsewhere.
     */
    private fun clearFullscreenPreviewTargets() {
        fullscreenPreviewUrls = emptyList()
        binding.imagePreview.setOnClickListener(null)
        binding.imagePreview.isClickable = false
        binding.imagePreview.isFocusable = false
    }

    private fun updatePreviewImageHeight(imageView: ImageView, drawable: Drawable?) {
        // With no drawable, the view keeps its current height.
        drawable ?: return
        updatePreviewImageHeight(
            imageView = imageView,
            sourceWidth = drawable.intrinsicWidth,
            sourceHeight = drawable.intrinsicHeight,
        )
    }

    companion object {
        private const val TAG: String = "FileDetailActivity"
    }
}
