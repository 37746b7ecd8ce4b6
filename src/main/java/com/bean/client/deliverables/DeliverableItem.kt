package com.bean.client.deliverables

/**
 * Rules run in order and the first match wins. A file named x.pdf whose cardType contains "ppt" is
 * Ppt. Unknown only when no rule matches.
 */
fun DeliverableItem.deliverableType(): DeliverableType {
    val ct = cardType.orEmpty().lowercase()
    val typeName = cardTypeName.orEmpty().lowercase()
    val lowerName = fileName.orEmpty().lowercase()
    val lowerMime = mimeType.orEmpty().lowercase()

    return when {
        ct.contains("ppt") ||
            typeName.contains("ppt") ||
            lowerName.endsWith(".ppt") ||
            lowerName.endsWith(".pptx") -> DeliverableType.Ppt

        ct.contains("pdf") ||
            typeName.contains("pdf") ||
            lowerName.endsWith(".pdf") -> DeliverableType.Pdf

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
 * A missing URL yields an empty string, never null, so callers must test for emptiness.
 */
fun DeliverableItem.exportUrl(format: DeliverableExportFormat): String = when (format) {
    DeliverableExportFormat.Primary -> artifactUrl?.trim().orEmpty()
    DeliverableExportFormat.Html -> htmlArtifactUrl?.trim().orEmpty()
    // A Pdf item's own artifact already is the PDF, so artifactUrl is used instead of
    // pdfArtifactUrl.
    DeliverableExportFormat.Pdf -> when (deliverableType()) {
        DeliverableType.Pdf -> artifactUrl?.trim().orEmpty()
        else -> pdfArtifactUrl?.trim().orEmpty()
    }
}

fun DeliverableItem.exportFileName(format: DeliverableExportFormat): String = when (format) {
    DeliverableExportFormat.Primary -> fileName?.trim().orEmpty()
    DeliverableExportFormat.Html -> htmlFileName?.trim().orEmpty()
    // Uses the same field pairing as exportUrl, so the name always matches the chosen URL.
    DeliverableExportFormat.Pdf -> when (deliverableType()) {
        DeliverableType.Pdf -> fileName?.trim().orEmpty()
        else -> pdfFileName?.trim().orEmpty()
    }
}
