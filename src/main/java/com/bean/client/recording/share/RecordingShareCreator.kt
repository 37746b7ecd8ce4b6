/*
 * Builds a share request for a record and its optional deliverable, then passes it to the gateway.
 * It also picks a source type from the deliverable's metadata. Before sending, create trims the
 * ids and the password and turns blank values into null. Every failure, whether from checking the
 * input or from the gateway, comes back as a failed Result.
 */
package com.bean.client.recording.share

import com.bean.client.recording.navigation.RecordingPreparedShare
import com.bean.client.recording.navigation.RecordingShareOptions
import com.bean.client.recording.navigation.RecordingSharePasswordMode
import com.bean.client.recording.navigation.RecordingShareSourceType
import com.bean.client.recording.navigation.RecordingShareTarget
import java.util.Locale

object RecordingShareCreator {
    suspend fun create(
        shareGateway: RecordingShareGateway,
        sourceType: RecordingShareSourceType,
        recordId: String,
        target: RecordingShareTarget,
        deliverableId: String? = null,
        titleFallback: String?,
        bodyFallback: String?,
        allowDownload: Boolean? = null,
        options: RecordingShareOptions = RecordingShareOptions(),
    ): Result<RecordingPreparedShare> = runCatching {
        // A blank or whitespace-only recordId is rejected here, and runCatching turns the throw
        // into a failed Result rather than letting it reach the caller.
        val normalizedRecordId = recordId.trim().takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("暂无可分享内容")
        val normalizedDeliverableId = deliverableId?.trim()?.takeIf { it.isNotEmpty() }
        // The allowDownload value in options wins whenever it is non-null, and the allowDownload
        // parameter is only a fallback; a blank passwordValue is sent as null.
        val request = RecordingShareCreateRequest(
            sourceType = sourceType,
            recordId = normalizedRecordId,
            target = target,
            deliverableId = normalizedDeliverableId,
            titleFallback = titleFallback.orEmpty(),
            bodyFallback = bodyFallback.orEmpty(),
            passwordMode = options.passwordMode?.apiValue,
            passwordValue = options.passwordValue?.trim()?.takeIf { it.isNotEmpty() },
            allowDownload = options.allowDownload ?: allowDownload,
        )
        // getOrThrow rethrows the gateway's failure inside runCatching, so the caller gets a
        // single flat Result rather than a nested one.
        shareGateway.createShare(request).getOrThrow()
    }

    fun sourceTypeForDeliverable(
        cardType: String?,
        mimeType: String?,
        fileName: String?,
    ): RecordingShareSourceType {
        // Null parts join as the text "null", and checks run top to bottom on substrings. For
        // example, cardType null, mime "text/html" and file "a.html" give "null text/html a.html",
        // which has no ppt, pdf or h5 and so maps to Html.
        val normalized = listOf(cardType, mimeType, fileName)
            .joinToString(" ")
            .lowercase(Locale.US)
        return when {
            normalized.contains("ppt") || normalized.contains("powerpoint") -> RecordingShareSourceType.Ppt
            normalized.contains("pdf") -> RecordingShareSourceType.Pdf
            normalized.contains("h5") -> RecordingShareSourceType.H5
            normalized.contains("html") || normalized.contains("web") -> RecordingShareSourceType.Html
            // Image matches end in the same type as the default, so unmatched or all-null input is
            // also treated as an infographic.
            normalized.contains("image") || normalized.contains("infographic") || normalized.contains("report_image") -> RecordingShareSourceType.Infographic
            else -> RecordingShareSourceType.Infographic
        }
    }
}
