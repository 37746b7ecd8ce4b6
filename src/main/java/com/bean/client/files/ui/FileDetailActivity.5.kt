package com.bean.client.files.ui

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverableSourceFormatter
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {
    private lateinit var binding: ActivityFileDetailBinding
    private var exploreMode = false
    private var previewLoadSeq = 0L
    private var previewUrl = ""
    private var deliverableId = ""
    private var recordId = ""
    private var cardType = ""
    private var fallbackTitle = ""
    private var fallbackStatus = ""
    private var fallbackDateTime = ""
    private var fallbackSize = ""
    private var fallbackSourceText = ""
    private var fallbackSourceAudioStatus = ""
    private var fallbackRegeneratePrompt = ""
    private var fallbackRawStatus = ""
    private var fallbackArtifactUrl = ""
    private var fallbackPdfArtifactUrl = ""
    private var fallbackHtmlArtifactUrl = ""
    private var fallbackPreviewImageUrl = ""
    private var fallbackCoverImageUrl = ""
    private var fallbackFileName = ""
    private var fallbackPdfFileName = ""
    private var fallbackHtmlFileName = ""
    private var fallbackMimeType = ""
    private var fallbackTemplateCode = ""
    private var fallbackTemplateName = ""
    private var fallbackSceneId = ""
    private var fallbackSceneName = ""
    private var fallbackSourceAudioPlayable: Boolean? = null
    private var fallbackRegeneratable: Boolean? = null
    private var fallbackRetryable: Boolean? = null
    private var fallbackSizeBytes: Int? = null
    private var fallbackTemplateId: Long? = null

    /** 用兜底字段构造 detail；既无链接、无预览图又不在生成中时返回 null */
    private fun fallbackDetailEntity(): ArtifactDetailEntityDto? {
        val artifactUrl = fallbackArtifactUrl.trim()
        val preview = fallbackPreviewImageUrl.trim().ifEmpty {
            fallbackCoverImageUrl.trim()
        }
        // The raw status takes precedence. The display status is used only when the raw status is
        // blank.
        val status = fallbackRawStatus.trim().ifEmpty { fallbackStatus.trim() }
        // The display status "生成中" counts as in progress even when the raw status is not
        // recognised by isInProgressStatus.
        val inProgress = isInProgressStatus(status) || fallbackStatus == "生成中"

        if (artifactUrl.isBlank() && preview.isBlank() && !inProgress) return null

        return ArtifactDetailEntityDto(
            null,
            null,
            artifactUrl.ifBlank { null },
            fallbackPdfArtifactUrl.trim().ifBlank { null },
            fallbackHtmlArtifactUrl.trim().ifBlank { null },
            null,
            preview.ifBlank { null },
            cardType = cardType.trim().ifEmpty { null },
            deliverableId = deliverableId.trim().ifEmpty { null },
            fileName = fallbackFileName.trim().ifEmpty { null },
            pdfFileName = fallbackPdfFileName.trim().ifEmpty { null },
            htmlFileName = fallbackHtmlFileName.trim().ifEmpty { null },
            mimeType = fallbackMimeType.trim().ifEmpty { null },
            sceneRunId = recordId.trim().ifEmpty { null },
            sourceAudioStatus = fallbackSourceAudioStatus.trim().ifEmpty { null },
            isSourceAudioPlayable = fallbackSourceAudioPlayable,
            regeneratable = fallbackRegeneratable,
            retryable = fallbackRetryable,
            size = fallbackSizeBytes,
            status = status.ifEmpty { null },
            taskStatus = status.ifEmpty { null },
            updatedAt = fallbackDateTime.trim().ifEmpty { null },
            title = fallbackTitle.trim().ifEmpty { null },
            sourceText = fallbackSourceText.trim().ifEmpty { null },
            sizeDisplay = fallbackSize.trim().ifEmpty { null },
            modelConfigId = fallbackTemplateId,
            modelCode = fallbackTemplateCode.trim().ifEmpty { null },
            modelName = fallbackTemplateName.trim().ifEmpty { null },
            sceneId = fallbackSceneId.trim().ifEmpty { null },
            sceneName = fallbackSceneName.trim().ifEmpty { null },
            regeneratePrompt = fallbackRegeneratePrompt.trim().ifEmpty { null },
        )
    }

    private fun renderPreview(entity: ArtifactDetailEntityDto) {
        showPreviewContainer()
        binding.successAiDisclaimer.visibility = View.VISIBLE
        renderSuccessHeader(entity)
        
        val isFailedEntity = isFailed(entity)
        // A failed entity returns before previewUrl is assigned and before success is tracked.
        if (isFailedEntity) {
            configureFailedActions()
            trackDeliverableOpenFailed(
                errorCode = "ARTIFACT_FAILED",
                errorMessage = entity.taskStatus.orEmpty().ifBlank { entity.status.orEmpty() }
            )
            showText(getString(R.string.file_detail_failed_message))
            return
        }
        configureSuccessActions()

        val url = previewUrlFor(entity)
        // This is stored even when blank, which replaces any URL from an earlier render.
        previewUrl = url
        if (url.isBlank()) {
            showPreviewUnavailable("ARTIFACT_PREVIEW_MISSING")
            return
        }
        // Success is tracked only after a non-blank preview URL is found, and before choosing the
        // preview type.
        trackDeliverableOpenSucceeded(entity)
        // Infographic is checked before PPT, and document is the last case.
        if (isInfographic(entity)) {
            renderInfographicPreview(entity)
            return
        }
        if (isPpt(entity)) {
            renderPptPreview(entity)
            return
        }
        renderDocumentPreview(entity, url)
    }

    private fun prepareInitialPreviewState() {
        binding.body.text = ""
        binding.textContainer.visibility = View.GONE
        binding.webPreviewContainer.visibility = View.GONE
        binding.webPreview.visibility = View.GONE
        binding.imagePreview.visibility = View.GONE
        binding.multiImagePreview.visibility = View.GONE
        // Old children are removed so images from an earlier load do not pile up in the list.
        binding.multiImagePreview.removeAllViews()
        binding.successAiDisclaimer.visibility = View.GONE
        clearFullscreenPreviewTargets()
        
        binding.successTitle.text = fallbackTitle
        binding.successTime.text = fallbackDateTime
        
        // Empty parts are dropped before joining. Labels "A" and "" give "A", while "A" and "2 MB"
        // give "A 2 MB".
        val sizeParts = listOf(
            DeliverableSourceFormatter.sourceLabel(fallbackSourceText, recordId),
            fallbackSize
        ).map { it.trim() }.filter { it.isNotEmpty() }
        binding.successSize.text = sizeParts.joinToString(" ")
        
        binding.successTags.removeAllViews()
        binding.successTags.visibility = View.GONE
        // Explore mode hides the meta row, time and size regardless of their content.
        binding.successMetaRow.visibility = if (exploreMode) View.GONE else View.VISIBLE
        binding.favoriteButton.visibility = View.GONE
        binding.successTime.visibility = if (fallbackDateTime.isBlank() || exploreMode) View.GONE else View.VISIBLE
        // This reads the text set just above, so it must stay after the join.
        binding.successSize.visibility = if (binding.successSize.text.isBlank() || exploreMode) View.GONE else View.VISIBLE
    }

    private fun renderDocumentPreview(entity: ArtifactDetailEntityDto, url: String) {
        // A PDF without a preview image, previewed through the artifact itself, falls back to the page list
        val noPreviewImage = entity.primaryPreviewImageUrl.isBlank()
        // The page list is used only when the preview URL is the artifact URL itself. A separate
        // preview URL goes on to image detection.
        if (isPdf(entity) && noPreviewImage && url == entity.artifactUrl.orEmpty()) {
            showFigmaFallbackPreviewList()
            return
        }

        renderImageOrWebPreview(entity, url)
    }

    private fun renderImageOrWebPreview(entity: ArtifactDetailEntityDto, url: String) {
        val mime = entity.mimeType.orEmpty().lowercase(Locale.US)
        // Any one of these four checks counts as an image. Anything else is reported as
        // unsupported.
        val inferredImage = isImagePreviewUrl(entity, url) || mime.startsWith("image/") || entity.cardType.orEmpty().lowercase(Locale.US).contains("image") || looksLikeImageUrl(url)
        binding.textContainer.visibility = View.GONE

        when {
            inferredImage -> showSingleImagePreview(url)
            else -> showPreviewUnavailable("ARTIFACT_PREVIEW_UNSUPPORTED")
        }
    }

    private fun renderPptPreview(entity: ArtifactDetailEntityDto) {
        // 优先用详情里的 deliverableId，其次用页面记下的 deliverableId
        val rawDeliverableId = entity.deliverableId?.trim().orEmpty()
            .ifEmpty { deliverableId.trim() }

        if (rawDeliverableId.isBlank()) {
            renderPptFallbackPreview(entity)
            return
        }

        // 递增加载序号，异步结果返回时据此丢弃过期的结果
        val loadSeq = ++previewLoadSeq
        showTextInPreviewContainer(getString(R.string.file_detail_preview_extracting))
        lifecycleScope.launch {
            // Any failure of the fetch is treated as an empty page list, so the code falls through
            // to renderPptFallbackPreview.
            val imageUrls = runCatching {
                deliverableUseCase.getExtractImages(rawDeliverableId)
            }.getOrDefault(emptyList())
                .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                .distinct()

            withContext(Dispatchers.Main.immediate) {
                // Results are also dropped if the activity is finishing or destroyed, because the
                // binding views must not be touched then.
                if (!isFinishing && !isDestroyed && loadSeq == previewLoadSeq) {
                    if (imageUrls.isNotEmpty()) {
                        showFigmaFallbackPreviewList()
                        val multiContainer = binding.multiImagePreview
                        val widthPx = resources.displayMetrics.widthPixels

                        imageUrls.forEachIndexed { index, pageUrl ->
                            val singleImage =
                                com.google.android.material.imageview.ShapeableImageView(this@FileDetailActivity).apply {
                                    layoutParams = android.widget.LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        (widthPx * 9f / 21f).toInt()
                                    ).apply {
                                        // Only the last page has no bottom margin, so there is no
                                        // trailing gap below the list.
                                        bottomMargin = dp(if (index == imageUrls.lastIndex) 0 else 16)
                                    }
                                    scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                                        .setAllCornerSizes(dp(12).toFloat())
                                        .build()
                                }
                            loadImageWithReferrer(pageUrl, singleImage)
                            multiContainer.addView(singleImage)
                        }
                    } else {
                        renderPptFallbackPreview(entity)
                    }
                }
            }
        }
    }

    private fun renderPptFallbackPreview(entity: ArtifactDetailEntityDto) {
        val artifactUrl = entity.artifactUrl.orEmpty().trim()
        // If an artifact URL exists, it takes precedence over every image fallback below.
        if (artifactUrl.isNotEmpty()) {
            renderPptImagesFromArtifact(artifactUrl)
            return
        }
        // The image is taken from the entity's preview, then its cover, then the page's fallback
        // preview and cover, in that order.
        val imageUrl = entity.primaryPreviewImageUrl
            .ifEmpty { entity.coverImageUrl.orEmpty() }
            .ifEmpty { fallbackPreviewImageUrl }
            .ifEmpty { fallbackCoverImageUrl }
        if (imageUrl.isNotBlank()) {
            showSingleImagePreview(imageUrl)
        } else {
            showFigmaFallbackPreviewList()
        }
    }
}
