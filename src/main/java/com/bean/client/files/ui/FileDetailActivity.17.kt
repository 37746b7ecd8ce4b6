package com.bean.client.files.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverableExportFormat
import com.bean.client.deliverables.DeliverableType
import com.bean.client.files.R
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.zip.ZipInputStream

@AndroidEntryPoint
class FileDetailActivity : ComponentActivity() {
    private var cardType: String = ""
    private var exploreMode: Boolean = false
    private var fallbackTemplateId: Long? = null
    private var fallbackTemplateCode: String = ""
    private var fallbackTemplateName: String = ""
    private var fallbackTitle: String = ""
    private var fallbackSceneId: String = ""
    private var fallbackSceneName: String = ""
    private var detail: ArtifactDetailEntityDto? = null
    internal var deliverableId: String = ""
    private fun menuExportFormats(entity: ArtifactDetailEntityDto): List<DeliverableExportFormat> = when (deliverableType(entity)) {
        DeliverableType.Ppt -> listOf(DeliverableExportFormat.Html, DeliverableExportFormat.Primary, DeliverableExportFormat.Pdf)
        DeliverableType.Infographic -> listOf(DeliverableExportFormat.Html, DeliverableExportFormat.Primary)
        DeliverableType.Pdf -> listOf(DeliverableExportFormat.Primary)
        DeliverableType.Unknown -> listOf(DeliverableExportFormat.Primary)
    }
    private fun exportUrl(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> entity.artifactUrl.cleanOrBlank()
        DeliverableExportFormat.Html -> entity.htmlArtifactUrl.cleanOrBlank()
        // A Pdf deliverable's primary artifact is already the PDF, so its own URL is used instead
        // of the separate pdfArtifactUrl.
        DeliverableExportFormat.Pdf -> if (deliverableType(entity) == DeliverableType.Pdf) entity.artifactUrl.cleanOrBlank() else entity.pdfArtifactUrl.cleanOrBlank()
    }
    private fun exportFileName(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> entity.fileName.cleanOrBlank()
        DeliverableExportFormat.Html -> entity.htmlFileName.cleanOrBlank()
        // Same rule as exportUrl, so the name always matches the file the Pdf entry points to.
        DeliverableExportFormat.Pdf -> if (deliverableType(entity) == DeliverableType.Pdf) entity.fileName.cleanOrBlank() else entity.pdfFileName.cleanOrBlank()
    }
    /**
     * Order decides ties: a PPT-like card type or file name wins over PDF, and either wins over
     * the infographic card types, so an "infographic" card whose file ends in ".pdf" is treated as
     * Pdf.
     */
    private fun deliverableType(entity: ArtifactDetailEntityDto): DeliverableType = when {
        isPpt(entity) -> DeliverableType.Ppt
        isPdf(entity) -> DeliverableType.Pdf
        isInfographic(entity) -> DeliverableType.Infographic
        else -> DeliverableType.Unknown
    }
    private fun exportMenuTitle(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> when (deliverableType(entity)) {
            DeliverableType.Ppt -> getString(R.string.file_detail_export_ppt)
            DeliverableType.Infographic -> getString(R.string.file_detail_export_png)
            DeliverableType.Pdf -> getString(R.string.file_detail_export_pdf)
            DeliverableType.Unknown -> getString(R.string.file_detail_export)
        }
        DeliverableExportFormat.Html -> getString(R.string.file_detail_export_html)
        DeliverableExportFormat.Pdf -> getString(R.string.file_detail_export_pdf)
    }
    private fun exportMenuIcon(entity: ArtifactDetailEntityDto, format: DeliverableExportFormat): Int = when (format) {
        DeliverableExportFormat.Primary -> when (deliverableType(entity)) {
            DeliverableType.Ppt -> R.drawable.ic_files_menu_export_ppt
            DeliverableType.Infographic -> R.drawable.ic_files_menu_export_png
            DeliverableType.Pdf -> R.drawable.ic_files_menu_export_pdf
            DeliverableType.Unknown -> R.drawable.ic_files_menu_export_doc
        }
        DeliverableExportFormat.Html -> R.drawable.ic_files_menu_export_html
        DeliverableExportFormat.Pdf -> R.drawable.ic_files_menu_export_pdf
    }
    /**
     * These strings are sent as analytics values; renaming them changes the reported data.
     */
    private fun analyticsValue(format: DeliverableExportFormat): String = when (format) {
        DeliverableExportFormat.Primary -> "primary"
        DeliverableExportFormat.Html -> "html"
        DeliverableExportFormat.Pdf -> "pdf"
    }
    private fun isInfographic(entity: ArtifactDetailEntityDto): Boolean {
        val type = entity.cardType.orEmpty().lowercase(Locale.US).trim()
        return type == "infographic" || type == "report_image"
    }
    private fun isPpt(entity: ArtifactDetailEntityDto): Boolean {
        val type = entity.cardType.orEmpty().lowercase(Locale.US).trim()
        val fileName = entity.fileName.orEmpty().lowercase(Locale.US)
        return type == "report_pptx" || type.contains("ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".ppt")
    }
    private fun isPdf(entity: ArtifactDetailEntityDto): Boolean {
        val type = entity.cardType.orEmpty().lowercase(Locale.US).trim()
        val fileName = entity.fileName.orEmpty().lowercase(Locale.US)
        return type == "report_pdf" || type.contains("pdf") || fileName.endsWith(".pdf")
    }
    /**
     * Exact string match with no trimming or case folding.
     */
    private fun isImagePreviewUrl(entity: ArtifactDetailEntityDto, url: String): Boolean = entity.previewImageUrls.any { it == url }
    private fun openVoiceTabFromExplorePreview() {
        // Tracked before the launch check, so the click is recorded even when no launch intent
        // exists.
        BeanAnalytics.track(
            "generate_entry_click",
            productAnalyticsProperties(detail) + mapOf("source" to "explore_template_detail"),
        )
        val launchIntent =
            packageManager.getLaunchIntentForPackage(packageName)
                ?: run {
                    BeanToast.makeText(this, R.string.file_detail_no_record, Toast.LENGTH_SHORT).show()
                    return
                }
        // CLEAR_TOP with SINGLE_TOP reuses a running launcher activity instead of stacking a new
        // one on top.
        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        launchIntent.putExtra("com.bean.client.EXTRA_OPEN_VOICE_TAB", true)
        currentExploreRecordingTemplateBinding()?.let { binding ->
            putRecordingTemplateBindingExtras(launchIntent, binding)
        }
        startActivity(launchIntent)
        // Only reached after a successful start; when the launch intent is missing, this screen
        // stays open.
        finish()
    }
    /**
     * Loaded detail fields win over the fallback values; outside explore mode no binding is
     * produced.
     */
    private fun currentExploreRecordingTemplateBinding(): RecordingTemplateBinding? {
        if (!exploreMode) return null
        val current = detail
        return RecordingTemplateBinding(
            source = "EXPLORE",
            templateId = current?.templateId ?: fallbackTemplateId,
            templateCode = firstClean(current?.templateCode, fallbackTemplateCode),
            templateName = firstClean(current?.templateName, fallbackTemplateName, current?.title, fallbackTitle),
            cardType = firstClean(current?.cardType, cardType),
            sceneId = firstClean(current?.sceneId, fallbackSceneId),
            sceneName = firstClean(current?.sceneName, fallbackSceneName),
            deliverableId = firstClean(current?.deliverableId, deliverableId),
        )
            .normalized()
    }
    /**
     * Blank or whitespace-only values are skipped and the first remaining one is returned trimmed;
     * null if every value is blank.
     */
    private fun firstClean(vararg values: String?): String? = values.firstNotNullOfOrNull { value ->
        value?.trim()?.takeIf { it.isNotEmpty() }
    }
    private fun putRecordingTemplateBindingExtras(intent: Intent, binding: RecordingTemplateBinding) {
        // Normalised again so a binding from any caller is checked; if that yields null, no
        // template extras are added at all.
        val normalized = binding.normalized() ?: return
        intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SOURCE", normalized.source)
        // Only non-null fields are written, so the receiver sees an absent key rather than a null
        // extra.
        normalized.templateId?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_ID", it) }
        normalized.templateCode?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_CODE", it) }
        normalized.templateName?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_NAME", it) }
        normalized.cardType?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_CARD_TYPE", it) }
        normalized.sceneId?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SCENE_ID", it) }
        normalized.sceneName?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SCENE_NAME", it) }
        normalized.deliverableId?.let { intent.putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_DELIVERABLE_ID", it) }
    }
    /**
     * Priority: the primary preview image, then the preview URL, then the artifact URL; the last
     * two count only if their path ends in an image extension, otherwise the result is "".
     */
    private fun infographicImageFallbackUrl(entity: ArtifactDetailEntityDto): String =
        entity.primaryPreviewImageUrl.ifEmpty {
            entity.artifactPreviewUrl.orEmpty().imageUrlOrBlank()
        }.ifEmpty {
            entity.artifactUrl.orEmpty().imageUrlOrBlank()
        }
    private fun String.imageUrlOrBlank(): String = trim().takeIf { url -> url.looksLikeImageUrl() }.orEmpty()
    private fun String.looksLikeImageUrl(): Boolean {
        // The parsed path drops any query or fragment, so "…/a.png?sig=1" still counts as an
        // image; if parsing throws, the raw string is checked instead.
        val path = runCatching { Uri.parse(this).path.orEmpty() }.getOrDefault(this).lowercase(Locale.US)
        return path.endsWith(".png") ||
            path.endsWith(".jpg") ||
            path.endsWith(".jpeg") ||
            path.endsWith(".webp") ||
            path.endsWith(".gif") ||
            path.endsWith(".bmp")
    }
    // Reads the slide media images out of a PPTX archive, ordered by their numbered file names.
    private fun extractPptxImages(bytes: ByteArray): List<ByteArray> {
        val images = mutableListOf<Pair<String, ByteArray>>()
        runCatching {
            ZipInputStream(bytes.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Backslashes are normalised and case is folded only for matching; the stored
                    // name keeps its original case.
                    val name = entry.name.replace('\\', '/').lowercase(Locale.US)
                    // Uses contains rather than startsWith, so media folders nested under a prefix
                    // still match.
                    if (!entry.isDirectory && name.contains("ppt/media/") && isImageEntry(name)) {
                        images += entry.name.replace('\\', '/') to zip.readBytes()
                    }
                    zip.closeEntry()
                }
            }
        }.onFailure { error ->
            Log.w("FileDetailActivity", "event=ppt_extract_failed message=${error.message.orEmpty()}", error)
        }
        // Images read before a failure are still returned, because the list lives outside
        // runCatching; a corrupt archive yields a partial or empty list, never an exception.
        return images.sortedWith(compareBy({ naturalImageName(it.first) })).map { it.second }
    }
    private fun isImageEntry(name: String): Boolean = name.endsWith(".png") ||
        name.endsWith(".jpg") ||
        name.endsWith(".jpeg") ||
        name.endsWith(".webp") ||
        name.endsWith(".gif") ||
        name.endsWith(".bmp")
    // Sort key: the first number in the file name zero-padded, so "image10" comes after "image2".
    private fun naturalImageName(name: String): String {
        val base = name.substringAfterLast('/').lowercase(Locale.US)
        val number = Regex("\\d+").find(base)?.value?.padStart(8, '0').orEmpty()
        // Worked example: "ppt/media/image2.png" gives "00000002-image2.png" and "image10.png"
        // gives "00000010-image10.png". Names without digits start with "-", which sorts before
        // any digit, so they come first. Only numbers of up to 8 digits order numerically.
        return "$number-$base"
    }
    companion object
}
