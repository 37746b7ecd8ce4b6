/*
 * Classifies a deliverable by its card type, card type name, file name and MIME type, then derives
 * its menu's export formats and the URL and file name for each format. deliverableType() is the
 * one classifier that menuExportFormats(), exportUrl() and exportFileName() all call, so changing
 * its rules changes the menus and the Pdf lookups together. Every string result is trimmed and
 * never null: a missing field yields an empty string.
 */
package com.bean.client.deliverables

import com.bean.client.records.domain.RecordingTemplateBinding

/**
 * All four inputs are lowercased without regard to locale, and null becomes an empty string, so a
 * null field fails every test.
 */
fun DeliverableItem.deliverableType(): DeliverableType {
    val ct = cardType.orEmpty().lowercase()
    val typeName = cardTypeName.orEmpty().lowercase()
    val lowerName = fileName.orEmpty().lowercase()
    val lowerMime = mimeType.orEmpty().lowercase()

    return when {
        // Branches are tried in order, so PPT wins over PDF and image. A cardTypeName containing
        // ppt with fileName report.pdf yields Ppt, and a .pptx file with an image/png MIME type
        // also yields Ppt.
        ct.contains("ppt") ||
            typeName.contains("ppt") ||
            lowerName.endsWith(".ppt") ||
            lowerName.endsWith(".pptx") -> DeliverableType.Ppt

        ct.contains("pdf") ||
            typeName.contains("pdf") ||
            lowerName.endsWith(".pdf") -> DeliverableType.Pdf

        // Only this branch looks at the MIME type. cardType is matched exactly for two values and
        // by substring for image.
        ct == "report_image" ||
            ct == "infographic" ||
            ct.contains("image") ||
            typeName == "信息图" ||
            typeName == "infographic" ||
            lowerMime.startsWith("image/") ||
            lowerName.endsWith(".png") ||
            lowerName.endsWith(".jpg") ||
            lowerName.endsWith(".jpeg") ||
            lowerName.endsWith(".webp") -> DeliverableType.Infographic

        else -> DeliverableType.Unknown
    }
}

/**
 * The list order is the menu order. Pdf and Unknown items both get only Primary, so no Html or Pdf
 * entry appears for them.
 */
fun DeliverableItem.menuExportFormats(): List<DeliverableExportFormat> = when (deliverableType()) {
    DeliverableType.Ppt -> listOf(
        DeliverableExportFormat.Html,
        DeliverableExportFormat.Primary,
        DeliverableExportFormat.Pdf,
    )
    DeliverableType.Infographic -> listOf(
        DeliverableExportFormat.Html,
        DeliverableExportFormat.Primary,
    )
    DeliverableType.Pdf -> listOf(DeliverableExportFormat.Primary)
    DeliverableType.Unknown -> listOf(DeliverableExportFormat.Primary)
}

/**
 * An empty result means the variant has no URL. A whitespace-only value also becomes empty after
 * trim.
 */
fun DeliverableItem.exportUrl(format: DeliverableExportFormat): String = when (format) {
    DeliverableExportFormat.Primary -> artifactUrl?.trim().orEmpty()
    DeliverableExportFormat.Html -> htmlArtifactUrl?.trim().orEmpty()
    // For an item classified as Pdf, the Pdf format reads the primary artifactUrl, so
    // pdfArtifactUrl is never read for it.
    DeliverableExportFormat.Pdf -> when (deliverableType()) {
        DeliverableType.Pdf -> artifactUrl?.trim().orEmpty()
        else -> pdfArtifactUrl?.trim().orEmpty()
    }
}

/**
 * Mirrors exportUrl() branch for branch, so a format's URL and name always come from matching
 * fields.
 */
fun DeliverableItem.exportFileName(format: DeliverableExportFormat): String = when (format) {
    DeliverableExportFormat.Primary -> fileName?.trim().orEmpty()
    DeliverableExportFormat.Html -> htmlFileName?.trim().orEmpty()
    DeliverableExportFormat.Pdf -> when (deliverableType()) {
        DeliverableType.Pdf -> fileName?.trim().orEmpty()
        else -> pdfFileName?.trim().orEmpty()
    }
}

data class DeliverableItem(
  val artifactId: Double?,
  val artifactRole: String?,
  val artifactUrl: String?,
  val pdfArtifactUrl: String? = null,
  val htmlArtifactUrl: String? = null,
  val artifactPreviewImageUrl: String?,
  val artifactPreviewImageUrls: List<String> = emptyList(),
  val cardType: String?,
  val cardTypeName: String? = null,
  val progressVisible: Boolean? = null,
  val progressPercent: Double? = null,
  val progressStartedAt: Long? = null,
  val progressEstimateSeconds: Long? = null,
  val createdAtText: String? = null,
  val sourceText: String? = null,
  val fileSizeText: String? = null,
  val coverImageUrl: String? = null,
  val coverIconName: String? = null,
  val pageBadges: List<String> = emptyList(),
  val summaryBadges: List<String> = emptyList(),
  val retryable: Boolean? = null,
  val errorMessage: String? = null,
  val action: String? = null,
  val displayType: String? = null,
  val capabilities: DeliverableCapabilities? = null,
  val deliverableId: String?,
  val fileName: String?,
  val pdfFileName: String? = null,
  val htmlFileName: String? = null,
  val mimeType: String?,
  val primary: Boolean?,
  val recordId: String?,
  val sourceAudioStatus: String? = null,
  val sourceAudioPlayable: Boolean? = null,
  val regeneratable: Boolean? = null,
  val sizeBytes: Double?,
  val status: String?,
  val time: String?,
  val title: String?,
  val recordingTemplateBinding: RecordingTemplateBinding? = null,
  val assetType: String? = null,
  val assetRefId: String? = null,
  val sceneGroupIds: List<Int> = emptyList(),
  val selectedExploreAsset: SelectedExploreAsset? = null,
  val favorite: Boolean? = null,
  val regeneratePrompt: String? = null,
) {
    // Null gives 0 and the fraction is truncated toward zero, e.g. 2048.9 gives 2048. Values
    // beyond Int range clamp to Int.MAX_VALUE or Int.MIN_VALUE.
    fun artifactIdInt(): Int = artifactId?.toInt() ?: 0
    fun sizeBytesInt(): Int = sizeBytes?.toInt() ?: 0
}
