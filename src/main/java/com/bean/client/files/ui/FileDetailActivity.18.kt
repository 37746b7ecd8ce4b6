package com.bean.client.files.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.FileDeliverableRow
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.Locale

@AndroidEntryPoint
class FileDetailActivity : Hilt_FileDetailActivity() {

    private val trackedProductAnalyticsKeys = mutableSetOf<String>()

    private var aiProcessingAuthorizationDialog: Dialog? = null

    private var exploreMode: Boolean = false

    internal var deliverableId: String = ""

    private var recordId: String = ""

    private var cardType: String = ""

    private var fallbackFileName: String = ""

    private var fallbackMimeType: String = ""

    internal fun cacheFullscreenPreviewBytes(bytes: ByteArray, name: String): String? =
        runCatching {
            val dir = File(cacheDir, "file_detail_fullscreen_previews")
            dir.mkdirs()
            // The name goes into the path unchanged, so the same name overwrites the earlier file;
            // any failure is logged and yields null instead of throwing.
            val file = File(dir, "${name}.png")
            file.writeBytes(bytes)
            Uri.fromFile(file).toString()
        }.onFailure { e ->
            Log.w(
                "FileDetailActivity",
                "event=fullscreen_preview_cache_failed name=$name message=${e.message.orEmpty()}",
                e
            )
        }.getOrNull()

    private fun resourceImageUri(resId: Int): String =
        Uri.parse("android.resource://$packageName/$resId").toString()

    private fun isFailed(entity: ArtifactDetailEntityDto): Boolean =
        isFailedStatus(entity.status) || isFailedStatus(entity.taskStatus)

    private fun isFailedStatus(raw: String?): Boolean {
        // Locale.US keeps lowercasing the same on every device locale; null input becomes empty
        // and is never failed.
        val normalized = raw.orEmpty().lowercase(Locale.US).trim()
        return normalized == "failed" || normalized == "failure" || normalized == "error" ||
            raw?.trim() == "生成失败"
    }

    /**
     * Null, zero and negative sizes all give an empty label. For example, 512 gives "512B", 1536
     * gives "1.5K" and 1572864 gives "1.5M"; Locale.US keeps the dot as decimal separator.
     */
    private fun formatSizeBytes(bytes: Int?): String {
        if (bytes == null) return ""
        if (bytes <= 0) return ""
        if (bytes < 1024) return "${bytes}B"
        if (bytes < 1048576) return String.format(Locale.US, "%.1fK", bytes / 1024.0)
        return String.format(Locale.US, "%.1fM", bytes / 1024.0 / 1024.0)
    }

    /**
     * Inside this extension the unqualified deliverableId, recordId and cardType resolve to the
     * entity's own properties, not to the activity fields of the same name.
     */
    private fun ArtifactDetailEntityDto.toDeliverableItemForExport(): DeliverableItem =
        DeliverableItem(
            artifactId?.toDouble(),
            artifactRole,
            artifactUrl,
            pdfArtifactUrl,
            htmlArtifactUrl,
            primaryPreviewImageUrl.takeIf { it.isNotBlank() },
            previewImageUrls,
            cardType,
            deliverableId = deliverableId,
            fileName = fileName,
            pdfFileName = pdfFileName,
            htmlFileName = htmlFileName,
            mimeType = mimeType,
            recordId = recordId,
            sizeBytes = sizeBytes?.toDouble(),
            status = status ?: taskStatus,
            time = time,
            title = title,
        )

    private fun String?.cleanOrBlank(): String = this?.trim().orEmpty()

    override fun onDestroy() {
        cancelShareGuidePrompt()
        // Dismissing before super.onDestroy keeps an open dialog from outliving its window;
        // clearing the field drops the reference.
        aiProcessingAuthorizationDialog?.dismiss()
        aiProcessingAuthorizationDialog = null
        super.onDestroy()
    }

    /**
     * Truncates toward zero: 10 at density 2.75 gives 27.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun trackProductAnalyticsOnce(key: String, event: String, props: Map<String, Any>) {
        // add returns false when the key is already present, so each key fires at most once per
        // activity instance; a recreated activity starts with an empty set.
        if (!trackedProductAnalyticsKeys.add(key)) return
        BeanAnalytics.track(event, props)
    }

    // Empty entity values fall back to the values read from the launch intent.
    private fun productAnalyticsProperties(entity: ArtifactDetailEntityDto?): Map<String, Any> = mapOf(
        "deliverable_id" to entity?.deliverableId.orEmpty().ifEmpty { deliverableId },
        "record_id" to entity?.recordId.orEmpty().ifEmpty { recordId },
        "product_type" to entity?.cardType.orEmpty().ifEmpty { cardType },
        "mime_type" to entity?.mimeType.orEmpty().ifEmpty { fallbackMimeType },
        "file_name" to entity?.fileName.orEmpty().ifEmpty { fallbackFileName },
        "source" to if (exploreMode) "explore_detail" else "file_detail",
    )

    private data class DetailMenuAction(
        val iconRes: Int,
        val label: String,
        val textColor: Int,
        val onClick: () -> Unit
    )

    /**
     * Equality covers both fields, so instances work as set or map keys.
     */
    internal data class ExploreFavoriteKey(
        val targetType: String,
        val targetRefId: String
    )

    companion object {

        const val EXTRA_RECORD_ID = "record_id"

        const val EXTRA_CARD_TYPE = "card_type"

        const val EXTRA_FILE_NAME = "file_name"

        const val EXTRA_PDF_FILE_NAME = "pdf_file_name"

        const val EXTRA_HTML_FILE_NAME = "html_file_name"

        const val EXTRA_MIME_TYPE = "mime_type"

        const val EXTRA_SOURCE_TEXT = "source_text"

        const val EXTRA_SOURCE_AUDIO_STATUS = "source_audio_status"

        const val EXTRA_SOURCE_AUDIO_PLAYABLE = "source_audio_playable"

        const val EXTRA_REGENERATABLE = "regeneratable"

        const val EXTRA_RETRYABLE = "retryable"

        const val EXTRA_REGENERATE_PROMPT = "regenerate_prompt"

        const val EXTRA_ARTIFACT_URL = "artifact_url"

        const val EXTRA_PDF_ARTIFACT_URL = "pdf_artifact_url"

        const val EXTRA_HTML_ARTIFACT_URL = "html_artifact_url"

        const val EXTRA_PREVIEW_IMAGE_URL = "artifact_preview_image_url"

        const val EXTRA_COVER_IMAGE_URL = "cover_image_url"

        const val EXTRA_STATUS = "status"

        const val EXTRA_RAW_STATUS = "raw_status"

        const val EXTRA_DATE_TIME = "date_time"

        const val EXTRA_SIZE = "size"

        const val EXTRA_SIZE_BYTES = "size_bytes"

        const val EXTRA_TITLE = "title"

        const val EXTRA_DELIVERABLE_ID = "deliverable_id"

        const val EXTRA_ASSET_TYPE = "asset_type"

        const val EXTRA_ASSET_REF_ID = "asset_ref_id"

        const val EXTRA_FAVORITE = "favorite"

        const val EXTRA_SNAPSHOT_VERSION_ID = "source_snapshot_id"

        const val EXTRA_SOURCE = "source"

        const val EXTRA_PAGE_BADGES = "page_badges"

        const val EXTRA_TEMPLATE_ID = "template_id"

        const val EXTRA_TEMPLATE_CODE = "template_code"

        const val EXTRA_TEMPLATE_NAME = "template_name"

        const val EXTRA_SCENE_ID = "scene_id"

        const val EXTRA_SCENE_NAME = "scene_name"

        fun createIntent(context: Context, row: FileDeliverableRow): Intent =
            Intent(context, FileDetailActivity::class.java).apply {
                putExtra(EXTRA_DELIVERABLE_ID, row.item.deliverableId.orEmpty())
                putExtra(EXTRA_RECORD_ID, row.item.recordId.orEmpty())
                putExtra(EXTRA_CARD_TYPE, row.item.cardType.orEmpty())
                putExtra(EXTRA_TITLE, row.title)
                putExtra(EXTRA_STATUS, row.statusLabel)
                putExtra(EXTRA_RAW_STATUS, row.item.status.orEmpty())
                putExtra(EXTRA_DATE_TIME, row.dateTimeLabel)
                putExtra(EXTRA_SIZE, row.sizeLabel)
                putExtra(EXTRA_SOURCE_TEXT, row.item.sourceText.orEmpty())
                putExtra(EXTRA_SOURCE_AUDIO_STATUS, row.item.sourceAudioStatus.orEmpty())
                // Optional flags are only put when known, so a reader can tell an absent extra
                // from false.
                row.item.sourceAudioPlayable?.let { putExtra(EXTRA_SOURCE_AUDIO_PLAYABLE, it) }
                row.item.regeneratable?.let { putExtra(EXTRA_REGENERATABLE, it) }
                row.item.retryable?.let { putExtra(EXTRA_RETRYABLE, it) }
                // A prompt that is blank after trimming is not sent at all.
                row.item.regeneratePrompt
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { putExtra(EXTRA_REGENERATE_PROMPT, it) }
                putExtra(EXTRA_ARTIFACT_URL, row.item.artifactUrl.orEmpty())
                putExtra(EXTRA_PDF_ARTIFACT_URL, row.item.pdfArtifactUrl.orEmpty())
                putExtra(EXTRA_HTML_ARTIFACT_URL, row.item.htmlArtifactUrl.orEmpty())
                putExtra(EXTRA_PREVIEW_IMAGE_URL, row.item.artifactPreviewImageUrl.orEmpty())
                putExtra(EXTRA_COVER_IMAGE_URL, row.item.coverImageUrl.orEmpty())
                putExtra(EXTRA_FILE_NAME, row.item.fileName.orEmpty())
                putExtra(EXTRA_PDF_FILE_NAME, row.item.pdfFileName.orEmpty())
                putExtra(EXTRA_HTML_FILE_NAME, row.item.htmlFileName.orEmpty())
                putExtra(EXTRA_MIME_TYPE, row.item.mimeType.orEmpty())
                // A missing size is sent as 0.0, which the size formatting treats as no size.
                putExtra(EXTRA_SIZE_BYTES, row.item.sizeBytes ?: 0.0)
                putExtra(EXTRA_ASSET_TYPE, row.item.assetType.orEmpty())
                putExtra(EXTRA_ASSET_REF_ID, row.item.assetRefId.orEmpty())
                // A null favorite is sent as false.
                putExtra(EXTRA_FAVORITE, row.item.favorite == true)
                // Only positive snapshot ids are put; zero, negative or missing ids leave the
                // extra absent.
                row.item.selectedExploreAsset?.sourceSnapshotId
                    ?.takeIf { it > 0 }
                    ?.let { putExtra(EXTRA_SNAPSHOT_VERSION_ID, it) }
                // Badges are trimmed, blank ones dropped and at most the first 6 kept; with none
                // left the extra is omitted.
                row.item.pageBadges
                    .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                    .take(6)
                    .takeIf { it.isNotEmpty() }
                    ?.let { putStringArrayListExtra(EXTRA_PAGE_BADGES, ArrayList(it)) }
                // Each template field is put only when non-null, so readers must supply their own
                // defaults.
                row.item.recordingTemplateBinding?.let { binding ->
                    binding.templateId?.let { putExtra(EXTRA_TEMPLATE_ID, it) }
                    binding.templateCode?.let { putExtra(EXTRA_TEMPLATE_CODE, it) }
                    binding.templateName?.let { putExtra(EXTRA_TEMPLATE_NAME, it) }
                    binding.sceneId?.let { putExtra(EXTRA_SCENE_ID, it) }
                    binding.sceneName?.let { putExtra(EXTRA_SCENE_NAME, it) }
                }
            }

        fun createExploreIntent(context: Context, row: FileDeliverableRow): Intent =
            createIntent(context, row).apply {
                // Carries every extra of createIntent and adds only the source marker.
                putExtra(EXTRA_SOURCE, "explore")
            }

        /**
         * status 或 taskStatus 任一为进行中状态即视为生成中。
         */
        private fun isGenerating(entity: ArtifactDetailEntityDto): Boolean =
            isInProgressStatus(entity.status) || isInProgressStatus(entity.taskStatus)

        // Input is trimmed and lowercased with Locale.US, so " Running " matches; null or blank is
        // never in progress.
        private fun isInProgressStatus(raw: String?): Boolean {
            val x = raw?.trim()?.lowercase(Locale.US).orEmpty()
            if (x.isEmpty()) return false
            return x in setOf(
                "生成中", "generating", "queued", "queue", "running", "pending", "accepted",
                "processing", "in_progress", "wait", "waiting", "submitted", "submit",
                "creating", "create", "building", "build", "rendering", "render",
                "preparing", "prepare",
            )
        }

    }
}
