/*
 * Request to submit an import for an existing record, with optional audio directory, duration,
 * size and session type.
 */
package com.bean.client.data.remote.dto

data class RecordImportSubmitRequestDto(
    val recordId: String,
    val audioDir: String? = null,
    val durationSeconds: Int? = null,
    val fileSizeBytes: Long? = null,
    val sessionTypeId: Long? = null,
)
