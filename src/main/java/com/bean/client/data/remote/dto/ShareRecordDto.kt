/*
 * Holds one share record's link settings, password state, view and download counters and
 * timestamps, each field nullable with a null default, and derives a single source type that falls
 * back to the share type.
 */
package com.bean.client.data.remote.dto

data class ShareRecordDto(
    val shareCode: String? = null,
    val shareUrl: String? = null,
    val sourceType: String? = null,
    val shareType: String? = null,
    val shareTarget: String? = null,
    val title: String? = null,
    val linkStatus: String? = null,
    val linkCloseType: String? = null,
    val passwordMode: String? = null,
    val currentPassword: String? = null,
    val allowDownload: Boolean? = null,
    val openCount: Long? = null,
    val pvCount: Long? = null,
    val uvCount: Long? = null,
    val effectiveViewCount: Long? = null,
    val effectiveUvCount: Long? = null,
    val webExposureRate: Double? = null,
    val appDownloadCount: Long? = null,
    val resourceDownloadCount: Long? = null,
    val lastOpenAt: String? = null,
    val expireAt: String? = null,
    val gmtCreated: String? = null
) {
    // Trimmed sourceType, or the trimmed shareType when sourceType is missing or blank.
    fun normalizedSourceType(): String {
        // For example, a sourceType of "  " trims to empty and is skipped, so a shareType of " web
        // " yields "web"; when both are null the result is an empty string rather than null.
        return sourceType?.trim()?.takeIf { it.isNotEmpty() } ?: shareType?.trim().orEmpty()
    }
}
