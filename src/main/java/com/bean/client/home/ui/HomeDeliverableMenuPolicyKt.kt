/*
 * Converts a HomeDeliverable into a DeliverableItem, optionally merged with an
 * ArtifactDetailEntityDto. Each field that both sources share takes the detail's value when it is
 * non-blank and falls back to the deliverable's own value otherwise. Fields that only the detail
 * carries are copied from it directly.
 */
package com.bean.client.home.ui

import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.home.domain.HomeDeliverable

/**
 * With no detail, fields that only the detail carries end up null, and artifactPreviewImageUrls is
 * empty. status tries detail.status, then detail.taskStatus, then the deliverable's status.
 * coverIconName, pageBadges, summaryBadges and action always come from the deliverable.
 */
internal fun HomeDeliverable.toDeliverableItem(detail: ArtifactDetailEntityDto? = null): DeliverableItem =
    DeliverableItem(
        artifactId = detail?.artifactId?.toDouble(),
        artifactRole = detail?.artifactRole,
        artifactUrl = listOf(detail?.artifactUrl, artifactUrl).firstNonBlank(),
        pdfArtifactUrl = listOf(detail?.pdfArtifactUrl, pdfArtifactUrl).firstNonBlank(),
        htmlArtifactUrl = listOf(detail?.htmlArtifactUrl, htmlArtifactUrl).firstNonBlank(),
        artifactPreviewImageUrl = listOf(detail?.artifactPreviewImageUrl, artifactPreviewImageUrl).firstNonBlank(),
        artifactPreviewImageUrls = detail?.previewImages.orEmpty().mapNotNull { it.url },
        cardType = listOf(detail?.cardType, cardType).firstNonBlank(),
        null,
        null,
        null,
        null,
        null,
        createdAtText = listOf(detail?.createdAtText, createdAtText).firstNonBlank(),
        sourceText = listOf(detail?.sourceText, sourceText).firstNonBlank(),
        fileSizeText = listOf(detail?.fileSizeText, fileSizeText).firstNonBlank(),
        coverImageUrl = listOf(detail?.coverImageUrl, coverImageUrl).firstNonBlank(),
        coverIconName = coverIconName,
        pageBadges = pageBadges,
        summaryBadges = summaryBadges,
        retryable = detail?.retryable,
        null,
        action = action,
        null,
        null,
        deliverableId = listOf(detail?.deliverableId, deliverableId).firstNonBlank(),
        fileName = listOf(detail?.fileName, fileName).firstNonBlank(),
        pdfFileName = listOf(detail?.pdfFileName, pdfFileName).firstNonBlank(),
        htmlFileName = listOf(detail?.htmlFileName, htmlFileName).firstNonBlank(),
        mimeType = listOf(detail?.mimeType, mimeType).firstNonBlank(),
        null,
        recordId = listOf(detail?.recordId, recordId).firstNonBlank(),
        sourceAudioStatus = detail?.sourceAudioStatus,
        sourceAudioPlayable = detail?.sourceAudioPlayable,
        regeneratable = detail?.regeneratable,
        sizeBytes = detail?.sizeBytes?.toDouble(),
        status = listOf(detail?.status, detail?.taskStatus, status).firstNonBlank(),
        time = detail?.time,
        title = listOf(detail?.title, title).firstNonBlank(),
    )

/**
 * Trims each entry, skips nulls and empty results, and returns the first survivor. For example, ["
 * ", " x "] gives "x", and an all-blank list gives null.
 */
private fun List<String?>.firstNonBlank(): String? =
    asSequence()
        .mapNotNull { it?.trim()?.takeIf(String::isNotEmpty) }
        .firstOrNull()
