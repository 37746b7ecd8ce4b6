/*
 * Reply to starting an import, with the record id and a storage presign, either of which may be
 * null.
 */
package com.bean.client.data.remote.dto

data class RecordImportInitResponseDto(
    val recordId: String?,
    val presign: StoragePresignDto?,
)
