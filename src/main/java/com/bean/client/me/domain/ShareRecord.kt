/*
 * Holds one share link's data, with every field nullable and defaulting to null. A helper picks
 * the source type: it uses the trimmed sourceType and falls back to the trimmed shareType when
 * sourceType is null or blank.
 */
package com.bean.client.me.domain

data class ShareRecord(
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
    /**
     * Returns an empty string when both values are null or whitespace; for example, sourceType "
     * " with shareType " doc " yields "doc".
     */
    fun normalizedSourceType(): String {
        val normalizedSource = sourceType?.trim().orEmpty()
        if (normalizedSource.isNotEmpty()) return normalizedSource
        return shareType?.trim().orEmpty()
    }
}
