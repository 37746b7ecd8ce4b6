/*
 * Request body for creating a share from a source record.
 */
package com.bean.client.data.remote.dto

/**
 * Only sourceType, recordId and shareTarget must be given; the deliverable, password, download and
 * outer-text fields default to null.
 */
data class ShareCreateRequestDto(
    val sourceType: String,
    val recordId: String,
    val deliverableId: String? = null,
    val shareTarget: String,
    val passwordMode: String? = null,
    val passwordValue: String? = null,
    val allowDownload: Boolean? = null,
    val outerTextOverride: String? = null
)
