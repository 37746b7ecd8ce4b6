/*
 * Converts deliverable list items from the remote DTO shape into domain models. The public mapper
 * copies most fields directly and turns null badge and scene-group lists into empty ones. It
 * delegates to two private helpers. One builds a recording template binding, tagged with the
 * explore source, from the item's own template and scene fields. The other validates a nested
 * selected explore asset and drops it entirely when any required part is blank or not positive.
 */
package com.bean.client.data.mapper

import com.bean.client.data.remote.dto.DeliverablesAllItemDto
import com.bean.client.data.remote.dto.SelectedExploreAssetDto
import com.bean.client.deliverables.DeliverableCapabilities
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.deliverables.SelectedExploreAsset
import com.bean.client.records.domain.RecordingTemplateBinding

/**
 * The preview image is the first entry of previewImageUrls when that list has one, and otherwise
 * falls back to the single artifactPreviewImageUrl; for example, urls [a, b] give a, while an
 * empty list gives the separate field. Capabilities are rebuilt carrying only the share flag.
 */
fun DeliverablesAllItemDto.toDomain(): DeliverableItem =
    DeliverableItem(
        artifactId = artifactId,
        artifactRole = artifactRole,
        artifactUrl = artifactUrl,
        pdfArtifactUrl = pdfArtifactUrl,
        htmlArtifactUrl = htmlArtifactUrl,
        artifactPreviewImageUrl = previewImageUrls.firstOrNull() ?: artifactPreviewImageUrl,
        artifactPreviewImageUrls = previewImageUrls,
        cardType = cardType,
        cardTypeName = cardTypeName,
        progressVisible = progressVisible,
        progressPercent = progressPercent,
        progressStartedAt = progressStartedAt,
        progressEstimateSeconds = progressEstimateSeconds,
        createdAtText = createdAtText,
        sourceText = sourceText,
        fileSizeText = fileSizeText,
        coverImageUrl = coverImageUrl,
        coverIconName = coverIconName,
        pageBadges = pageBadges.orEmpty(),
        summaryBadges = summaryBadges.orEmpty(),
        retryable = retryable,
        errorMessage = errorMessage,
        action = action,
        displayType = displayType,
        capabilities = capabilities?.let { DeliverableCapabilities(share = it.share) },
        deliverableId = deliverableId,
        fileName = fileName,
        pdfFileName = pdfFileName,
        htmlFileName = htmlFileName,
        mimeType = mimeType,
        primary = primary,
        recordId = recordId,
        sourceAudioStatus = sourceAudioStatus,
        sourceAudioPlayable = sourceAudioPlayable,
        regeneratable = regeneratable,
        sizeBytes = sizeBytes,
        status = status,
        time = time,
        title = title,
        recordingTemplateBinding = toRecordingTemplateBinding(),
        assetType = assetType,
        assetRefId = assetRefId,
        sceneGroupIds = sceneGroupIds.orEmpty(),
        selectedExploreAsset = selectedExploreAsset?.toDomain(),
        favorite = favorite,
        regeneratePrompt = regeneratePrompt,
    )

private fun SelectedExploreAssetDto.toDomain(): SelectedExploreAsset? {
    // Each required field can short-circuit the whole asset to null. For example, a
    // whitespace-only cardType trims to empty and returns null, and so does a missing assetRefId.
    val normalizedCardType = cardType?.trim().takeUnless { it.isNullOrEmpty() } ?: return null
    val normalizedAssetRefId = assetRefId?.trim().takeUnless { it.isNullOrEmpty() } ?: return null
    // Snapshot ids must be positive, so 0 or a negative id returns null just as a missing one
    // does.
    val normalizedSourceSnapshotId = sourceSnapshotId?.takeIf { it > 0L } ?: return null
    return SelectedExploreAsset(
        cardType = normalizedCardType,
        assetRefId = normalizedAssetRefId,
        sourceSnapshotId = normalizedSourceSnapshotId,
    )
}

/**
 * When templateName is null, the item title stands in for it. The result is whatever normalized()
 * returns, which the return type allows to be null.
 */
private fun DeliverablesAllItemDto.toRecordingTemplateBinding(): RecordingTemplateBinding? =
    RecordingTemplateBinding(
        source = "EXPLORE",
        templateId = templateId,
        templateCode = templateCode,
        templateName = templateName ?: title,
        cardType = cardType,
        sceneId = sceneId,
        sceneName = sceneName,
        deliverableId = deliverableId,
    ).normalized()
